/*
 * Renders one row of the shift list by index, pairing the shift at that position with a click
 * action bound to that specific shift.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftItemsContent(
    private val items: List<ShiftInfoItemModel>,
    private val shiftViewModel: ShiftViewModel,
    private val ixriToViewModel: IxriToViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index comes from the lazy list and must lie within items, or this lookup throws.
        val shift = items[index]
        AllCurrentShiftItemView(
            shiftInfo = shift,
            onClick = ShiftIxriToAction(shiftViewModel, ixriToViewModel, shift),
        )
    }
}
