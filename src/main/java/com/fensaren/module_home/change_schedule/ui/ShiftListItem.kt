/*
 * Renders the shift row at a given index of a lazy list. The row is marked selected when its id
 * matches the selected shift's id, and its click callback is bound to that item.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

class ShiftListItem(
    private val items: List<ShiftInfoItemModel>,
    private val selectedShift: ShiftInfoItemModel?,
    private val selectedBorderColor: Long,
    private val onShiftSelected: (ShiftInfoItemModel) -> Unit
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // With no selected shift the left side is null, so a row counts as selected only if
        // item.id is also null.
        val selected = selectedShift?.id == item.id
        // Keyed on the callback and the item, this keeps the same ShiftSelectAction across
        // recompositions until either of them changes.
        val callback = remember(onShiftSelected, item) {
            ShiftSelectAction(onShiftSelected, item)
        }
        ShiftItemRow(
            item,
            selected,
            selectedBorderColor,
            callback
        )
    }
}
