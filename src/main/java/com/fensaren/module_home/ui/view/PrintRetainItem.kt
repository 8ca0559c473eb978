/*
 * Draws one retention option as a full-width, bordered text row and highlights it when it matches
 * the shared selected string. Tapping the row builds a SelectPrintRetentionAction from that state,
 * the option, the repository and the index. Because both colors read selKeepPrintTime.value,
 * changing that value redraws each row.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import home.banner.SelectPrintRetentionAction
import theme.AppColors2
import theme.AppTypography
import data.printer.work.PrintStatusWorkListRepository

class PrintRetainItem(
    val items: List<String>,
    val selKeepPrintTime: MutableState<String>,
    val printStatusWorkListRepository: PrintStatusWorkListRepository,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val retainPrint = items[index]
        // A row counts as selected by string equality. With items "1 day" and "7 days" and a value
        // of "7 days", only the second row gets the accent border, and duplicate strings would
        // both be highlighted.
        val borderColor =
            if (selKeepPrintTime.value == retainPrint) AppColors2.accent() else AppColors2.neutral()
        // The border is drawn at the full 46dp height before the 16dp padding is applied. This
        // keeps the text inside the outline, with 46 - 32 = 14dp of vertical room.
        Text(
            text = retainPrint,
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .border(
                    width = 1.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(16.dp)
                .clickableNoIndication(
                    onClick = SelectPrintRetentionAction(selKeepPrintTime, retainPrint, printStatusWorkListRepository, index)
                ),
            style = if (selKeepPrintTime.value == retainPrint) {
                AppTypography.body().copy(color = AppColors2.accent())
            } else {
                AppTypography.body().copy(color = AppColors2.secondaryText())
            },
        )
    }
}
