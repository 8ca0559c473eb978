/*
 * Fills a lazy list scope with an optional header row for the current shift, followed by one row
 * for each entry in the shift list.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftLazyColumnBuilder(
    private val viewModel: ShiftViewModel,
    private val ixriToViewModel: IxriToViewModel,
) {
    fun LazyListScope.buildLazyColumn() {
        val shiftInfo = viewModel.shiftInfoState.value
        // The header is skipped when the current shift state is null, so the list then starts
        // directly with the first shift entry.
        if (shiftInfo != null) {
            item {
                CurrentShiftItemContent(shiftInfo, viewModel).apply {
                    itemContent()
                }
            }
        }
        val shiftList = viewModel.shiftList
        // A null key makes Compose identify rows by position, and the content-type lookup yields
        // null for every row, so all rows share one type.
        items(
            shiftList.size,
            null,
            contentType = ShiftItemsContentTypeLookup(ShiftItemsNoContentType(), shiftList),
            itemContent = { index ->
                ShiftItemsContent(shiftList, viewModel, ixriToViewModel).apply {
                    invoke(index)
                }
            },
        )
    }
}
