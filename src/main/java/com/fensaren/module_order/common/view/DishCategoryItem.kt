/*
 * Draws one category row: a full-width, 74 dp tall clickable box whose background, text style and
 * 4 dp leading accent bar all follow the selected flag. A click only invokes onClick, so the row
 * looks selected only when the caller passes selected as true.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.appClickable
import theme.AppColors
import theme.AppTypography

@Composable
fun DishCategoryItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
){
    Box (
        modifier = Modifier
            .fillMaxWidth()
            .height(74.dp)
            .background(if (selected) AppColors.selectedBackground() else Color.White)
            .appClickable{ onClick.invoke() },
        contentAlignment = Alignment.CenterStart
    ){
        // Selected rows use the emphasis style in the accent color and others the body style in
        // the normal text color; the 16 dp padding keeps the label clear of the accent bar.
        Text(
            text =  text,
            modifier = Modifier.padding(horizontal = 16.dp),
            style = if (selected) AppTypography.emphasis().copy(color = AppColors.accent()) else AppTypography.body().copy(color = AppColors.textNormal())
        )
        // Accent bar on the leading edge of the selected category
        if (selected){
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(AppColors.accent()))
        }
    }
}
