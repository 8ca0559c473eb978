/*
 * Draws the bottom action bar shown while a shift is open: a full-width divider above a 72dp row
 * of buttons. In print-only mode, one button records the shift's id and raises the submit flag.
 * Otherwise, one button opens the cash drawer and another asks ShiftViewModel to confirm ending
 * the shift.
 */
package app.schedule.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import ui.common.CommonDivider

/**
 * showPrintOnly chooses between the single print button and the drawer/end-shift pair; shiftId is
 * read only by the print action.
 */
@Composable
fun HaveCurrentShiftBottomView(showPrintOnly: Boolean, shiftId: String) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so these are
    // shared with other composables under that owner.
    val shiftViewModel: ShiftViewModel = viewModel()
    val ixriToViewModel: IxriToViewModel = viewModel()
    val cashBoxViewModel: CashBoxViewModel = viewModel()
    // Read here because the click lambda runs outside composition, where LocalContext cannot be
    // read.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        CommonDivider(modifier = Modifier.fillMaxWidth())
        // Every button takes weight(1f), so one button fills the padded row, while two split it
        // evenly around the 12dp gap.
        Row(
            modifier = Modifier
                .height(72.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showPrintOnly) {
                // The date is set before the submit flag turns true, so anything reacting to the
                // flag reads this shiftId.
                OutlineButtonWithPadding(
                    modifier = Modifier.weight(1f),
                    resId = R.string.shift_print_shift_report,
                    onClicked = {
                        shiftViewModel.setShiftDate(shiftId)
                        shiftViewModel.shiftSubmitState.value = true
                        shiftViewModel.payFlagVisible = false
                    }
                )
            } else {
                // Clears payFlagVisible as the print action does, then opens the cash box with the
                // captured context.
                OutlineButtonWithPadding(
                    modifier = Modifier.weight(1f),
                    resId = R.string.shift_open_cash_drawer,
                    onClicked = {
                        shiftViewModel.payFlagVisible = false
                        cashBoxViewModel.openCashBox(context)
                    }
                )
                // Ending is delegated to endCurrentShiftConfirm, which receives this owner's
                // IxriToViewModel instance.
                PrimaryButtonWithPadding(
                    modifier = Modifier.weight(1f),
                    resId = R.string.shift_end_current_shift,
                    onClicked = {
                        shiftViewModel.endCurrentShiftConfirm(ixriToViewModel = ixriToViewModel)
                    }
                )
            }
        }
    }
}
