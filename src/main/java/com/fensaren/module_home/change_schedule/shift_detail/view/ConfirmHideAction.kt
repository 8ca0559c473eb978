/*
 * Sets dialogVisible to false and then calls resetSettlement on the view model, in that order,
 * when invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ConfirmHideAction(
    private val model: ShiftViewModel,
) : () -> Unit {
    override fun invoke() {
        model.dialogVisible.value = false
        model.resetSettlement()
    }
}
