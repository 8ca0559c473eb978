/*
 * Stores the current shift as the selected one on every path. It shows the pay flag when a receipt
 * is needed or when canSyncShifts refuses. Otherwise it confirms ending the shift directly through
 * endCurrentShiftConfirm.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel

suspend fun endShiftCoroutine(
    needReceipt: Boolean,
    shiftModel: ShiftViewModel,
    currentShift: ShiftInfoItemModel?,
    viewModel: IxriToViewModel
) {
    if (needReceipt) {
        shiftModel.selectedShiftState.value = currentShift
        shiftModel.payFlagVisible = true
    } else {
        shiftModel.selectedShiftState.value = currentShift
        if (shiftModel.canSyncShifts()) {
            shiftModel.endCurrentShiftConfirm(viewModel)
        } else {
            shiftModel.payFlagVisible = true
        }
    }
}
