/*
 * When a tip percentage is clicked, stores that percentage string in the bill's tip state, then
 * hands the row's computed tip amount and the calculator's current output to capToMax.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

class TipPercentageClick(
    private val billViewModel: BillViewModel,
    private val percentage: String,
    private val calculatorViewModel: CalculatorViewModel,
    private val amount: Long,
) : () -> Unit {
    override fun invoke() {
        billViewModel.tipsPercentState().value = percentage
        calculatorViewModel.capToMax(amount, calculatorViewModel.amountOutput)
    }
}
