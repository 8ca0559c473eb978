/*
 * Resets the tip calculator by setting its selected tab and max amount to -1 and clearing its
 * default output, then hides tips on the bill.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

class ResetTipsAction(
    private val calculatorViewModel: CalculatorViewModel,
    private val billViewModel: BillViewModel,
) : () -> Unit {
    override fun invoke() {
        calculatorViewModel.selectedTab = -1
        calculatorViewModel.maxAmount = -1
        calculatorViewModel.clearDefaultOutput()
        billViewModel.setTipsVisible(false)
    }
}
