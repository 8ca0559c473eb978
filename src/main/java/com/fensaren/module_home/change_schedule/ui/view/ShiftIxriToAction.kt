/*
 * Click handler bound to one shift that, when invoked, forwards that shift and the second view
 * model to the shift view model's getOff call.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftIxriToAction(
    private val viewModel: ShiftViewModel,
    private val ixriToViewModel: IxriToViewModel,
    private val shiftInfo: ShiftInfoItemModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.getOff(ixriToViewModel, shiftInfo)
    }
}
