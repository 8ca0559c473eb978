/*
 * Refreshes the current shift, then either marks the shift view model busy, shows the
 * current-shift dialog, or applies the selected shift by passing getOffViewModel.
 */
package com.fensaren.module_home.new_ui

import app.common.util.UserPermissionUtil
import app.settings.ShopSettingsState

/** Body of the coroutine launched by toShiftPage. */
class ShiftPageOpener(
    private val shiftViewModel: com.fensaren.module_home.change_schedule.view_model.ShiftViewModel,
    private val getOffViewModel: com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
) {
    suspend operator fun invoke() {
        val viewModel: com.fensaren.module_home.change_schedule.view_model.ShiftViewModel = shiftViewModel
        viewModel.queryCurrentShift(true);
        // The busy path needs the view_ongoing_shifts permission and per-employee shifts; the
        // dialog path needs no sync running plus either no refunded shifts or per-employee shifts.
        if (UserPermissionUtil.checkPermission("view_ongoing_shifts") && !ShopSettingsState.isAllEmployeesUseSameShift) {
            shiftViewModel.setBusy(true);
        } else if (!shiftViewModel.getIsSyncing() && (shiftViewModel.getRefundedShifts().isEmpty() || !ShopSettingsState.isAllEmployeesUseSameShift)) {
            shiftViewModel.showCurrentShiftDialog();
        } else {
            val value:com.fensaren.data.change_schedule.model.ShiftInfoItemModel? = shiftViewModel.getSelectedShiftState().value
            // With no selected shift, nothing happens.
            if (value != null) {
                shiftViewModel.handleShiftSelection(getOffViewModel, value)
            }
        }
    }
}
