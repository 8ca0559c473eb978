/*
 * A no-argument callback that passes its stored shift model to onShiftSelected, giving each row a
 * click handler bound to one item.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

class ShiftSelectAction(
    private val onShiftSelected: (ShiftInfoItemModel) -> Unit,
    private val model: ShiftInfoItemModel
) : () -> Unit {

    override fun invoke() {
        onShiftSelected.invoke(model)
    }
}
