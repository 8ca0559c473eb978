/*
 * Builds the header strip of the online history list as eight column labels laid left to right,
 * each sized by ColumnWidths at its array position. They sit inside a row that scrolls
 * horizontally through the caller's ScrollState, so anything sharing that state keeps the same
 * offset.
 */
package order.history.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import columns.ColumnWidths
import theme.AppColors
import theme.AppTypography

/**
 * Header row of the online history list: one label per column,
 * scrolled horizontally together with the list rows.
 */
@Composable
fun HeaderRow(scrollState: ScrollState) {
    // Order matters: each label's position here is the index passed to ColumnWidths.width, so
    // inserting or reordering a label shifts the width of every later column.
    val headerStringResArray = arrayOf(
        R.string.history_list_meal_number,
        R.string.order_status,
        R.string.print_source,
        R.string.history_list_amount,
        R.string.history_list_qty,
        R.string.common_recent_update,
        R.string.order_time,
        R.string.history_list_driver,
    )
    // Padding comes before horizontalScroll, so the 16dp start inset stays fixed while the labels
    // move under it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.background())
            .padding(start = 16.dp)
            .horizontalScroll(
                scrollState, reverseScrolling = false
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The index doubles as the column key, so index 2 is the print source label and takes
        // ColumnWidths.width(2).
        for (index in 0 until headerStringResArray.size) {
            Text(
                text = stringResource(headerStringResArray[index]),
                style = AppTypography.body(),
                modifier = Modifier.width(ColumnWidths.width(index)),
                color = AppColors.text(),
                textAlign = TextAlign.Start,
            )
        }
    }
}
