/*
 * A no-argument callback bound to one ShiftViewModel. Nothing stops a second invocation from
 * repeating both steps.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Dismisses the confirmation and then calls [ShiftViewModel.prepareForLogoutAnyway].
 */
private class CloseAndRefreshAction(
    private val viewModel: ShiftViewModel
) : () -> Unit {
    override fun invoke() {
        // This is cleared first, so confirmState is already false when prepareForLogoutAnyway
        // runs.
        viewModel.confirmState.value = false
        viewModel.prepareForLogoutAnyway()
    }
}
