/*
 * Sets the view model's dialogVisible to false when invoked, the same effect as CloseFlagAction.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class DismissFlagAction(
    private val model: ShiftViewModel,
) : () -> Unit {
    override fun invoke() {
        model.dialogVisible.value = false
    }
}
