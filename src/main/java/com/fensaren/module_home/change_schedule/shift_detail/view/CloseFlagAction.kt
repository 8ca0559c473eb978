/*
 * Closes the shift dialog by setting the view model's dialogVisible state to false each time it is
 * invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class CloseFlagAction(
    private val model: ShiftViewModel,
) : () -> Unit {
    override fun invoke() {
        model.dialogVisible.value = false
    }
}
