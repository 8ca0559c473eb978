/*
 * Draws the order's remark as a notes panel inside a lazy list item. The panel is a full-width box
 * at least 120 scaled units tall, with the panel background and shape and 12 scaled units of
 * padding on each side, and holds one text anchored top-left.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleFontSize
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_order.R

import order.detail.OrderDetailState

import theme.AppColors
import theme.AppShapes

class NoteHeaderRenderer(private val orderDetailState: OrderDetailState) {
    @Composable
    fun LazyItemScope.renderNoteHeader() {
        // Background is applied before padding, so the colour and shape cover the whole box while
        // the text sits 12 scaled units inside the edge.
        Box(
            modifier = Modifier
                .heightIn(min = getScaleValue(120).dp).fillMaxWidth()
                .background(
                    color = AppColors.panelBackground(),
                    shape = AppShapes.panelShape()
                )
                .padding(
                    horizontal = getScaleValue(12).dp,
                    vertical = getScaleValue(12).dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The text is the localized notes label, a colon and space, then the remark. The font
            // size is scaled twice, by getScaleFontSize and then by getScaleValue.
            Text(
                text = stringResource(R.string.common_notes) + ": " + orderDetailState.remark,
                style = TextStyle(
                    color = AppColors.bodyText(),
                    fontSize = getScaleValue(getScaleFontSize(18)).sp,
                    fontWeight = FontWeight.W400
                )
            )
        }
    }
}
