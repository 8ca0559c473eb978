/*
 * A no-argument callback that resets the shared ShiftViewModel's confirmState flag to false.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

private class ClearDeviceFlagAction(
    private val viewModel: ShiftViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmState.value = false
    }
}
