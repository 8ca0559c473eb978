/*
 * Renders the summary row for the current shift inside a lazy list item, and wires its edit click
 * so that it sets the shift view model's queued flag.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class CurrentShiftItemContent(
    private val shiftInfo: ShiftInfoItemModel,
    private val viewModel: ShiftViewModel
) {
    @Composable
    fun LazyItemScope.itemContent() {
        ShiftSummaryItemView(shiftInfo, ShiftEditClickAction(viewModel))
    }
}
