/*
 * Draws one full-width, 74dp tall row of a category list. Its background, text style and text
 * colour all switch on selected, and a selected row also gets a 4dp highlight bar on its left
 * edge.
 */
package app.order.view2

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
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

@Composable
fun DishCategoryItem(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(74.dp)
            .background(if (selected) AppColors.selectedBackground() else Color.White)
            .clickableNoIndication {
                // onClick takes no arguments, so the caller must bind which category the row
                // stands for, as CategorySelectAction does.
                onClick.invoke()
            },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp),
            style = if (selected) {
                AppTypography.selectedBody()
            } else {
                AppTypography.body()
            }.copy(
                color = if (selected) AppColors.highlight() else AppColors.normalText()
            )
        )
        // Marker bar on the left edge of the selected category
        if (selected) {
            // TopStart alignment plus fillMaxHeight makes the bar span the full 74dp row height.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(AppColors.highlight())
            )
        }
    }
}
