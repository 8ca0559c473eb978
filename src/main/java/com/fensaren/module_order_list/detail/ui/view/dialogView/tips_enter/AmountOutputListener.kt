/*
 * Reacts to each calculator output as a plain function: it clears the amount input while no bill
 * transaction is selected, then toggles the keyboard.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.runtime.MutableState

import app.calculator.keyboard.CalculatorInputController
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

class AmountOutputListener(
    private val state: MutableState<BillTransactionModel?>,
    private val viewModel: AmountInputViewModel
) : (CalculatorOutputModel) -> Unit {
    override fun invoke(outputModel: CalculatorOutputModel) = onCalculatorOutput(outputModel)

    fun onCalculatorOutput(outputModel: CalculatorOutputModel) {
        if (state.value == null) viewModel.resetInput()
        // The keyboard is enabled only when the id computed from the output is above zero; zero or
        // negative disables it.
        viewModel.setKeyboardEnabled(CalculatorInputController.computeValueId(outputModel) > 0L)
    }
}
