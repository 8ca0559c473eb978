/*
 * Closes the pay-in/out dialog and resets the note selection to -1, the no-selection value
 * PayInOutSubmitAction rejects.
 */
package app.cashbox

import androidx.compose.runtime.MutableState
import com.fensaren.module_home.cash_box.CashBoxViewModel

class ShiftInputResetAction(
    private val showDialog: MutableState<Boolean>,
    private val viewModel: CashBoxViewModel
) : () -> Unit {

    override fun invoke() {
        showDialog.value = false
        viewModel.getSelectedNoteIndex().value = -1
    }
}
