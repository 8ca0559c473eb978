package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

private class ClearSecondFlagAction(
    private val viewModel: ShiftViewModel
) : () -> Unit {
    /**
     * This clears only settleResultVisible; confirmState is left unchanged.
     */
    override fun invoke() {
        viewModel.settleResultVisible.value = false
    }
}
