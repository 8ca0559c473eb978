/*
 * Validates and submits a cash pay-in or pay-out entered in the cash box dialog. When called with
 * the typed amount, it first requires a selected note option and a non-blank amount, showing a
 * toast for whichever is missing. Otherwise it submits through the view model with the option at
 * the selected index, the type string and an id computed from the calculator output, then closes
 * the dialog.
 */
package app.cashbox

import android.content.Context
import androidx.compose.runtime.MutableState
import app.calculator.keyboard.CalculatorInputController
import app.common.util.ToastUtil
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel

class PayInOutSubmitAction(
    private val viewModel: CashBoxViewModel,
    private val type: String,
    private val output: CalculatorOutputModel,
    private val context: Context,
    private val showDialog: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(amount: String) {
        // -1 is the no-selection value; ShiftInputResetAction writes it back when the dialog is
        // dismissed.
        if (viewModel.getSelectedNoteIndex().value == -1) {
            ToastUtil.showPlainRes(R.string.shift_cash_please_input_notes)
        } else if (amount.isBlank()) {
            ToastUtil.showPlainRes(R.string.shift_cash_please_input_amount)
        } else {
            // The same selected index is read from the pay-in list here and from the pay-out list
            // below, so it must index the list matching type.
            if (type == "pay_in") {
                viewModel.submitCashOperation(
                    viewModel.getPayInOptions()[viewModel.getSelectedNoteIndex().value],
                    "pay_in",
                    CalculatorInputController.computeValueId(output),
                    context
                )
                showDialog.value = false
            } else if (type == "pay_out") {
                viewModel.submitCashOperation(
                    viewModel.getPayOutOptions()[viewModel.getSelectedNoteIndex().value],
                    "pay_out",
                    CalculatorInputController.computeValueId(output),
                    context
                )
                showDialog.value = false
            }
        }
    }
}
