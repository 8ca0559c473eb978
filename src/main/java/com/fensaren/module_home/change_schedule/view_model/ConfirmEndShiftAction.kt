package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An Action object that encapsulates the confirmation of ending a shift.
 */
class ConfirmEndShiftAction(
    private val model: ShiftViewModel,
    private val viewModel: IxriToViewModel,
    private val shift: ShiftInfoItemModel?
) : (() -> Unit) {

    override operator fun invoke() {

        // Reset auto settlement state and clear the refresh callback.
        model.autoSettleEnabled = false
        // These resets run on the calling thread before the coroutine starts.
        model.refreshCallback = null

        CoroutineScope(Dispatchers.Main).launch {

            // Initialize a drawer amount from the cash drawer summary
            val initialAmount = shift?.cashDrawerSummary?.expectedCash ?: 0L

            // Prepare the UI state in the IxriToViewModel.
            viewModel.setExpectedCash(initialAmount)

            viewModel.setShiftInfo(shift)

            // Refresh runs last so it sees the expected cash and shift info set above.
            viewModel.refresh()
        }
    }
}
