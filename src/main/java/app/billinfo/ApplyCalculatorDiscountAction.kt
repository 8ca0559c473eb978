/*
 * Commits the calculator's pending discount to the current bill: it hides the calculator, saves
 * the discount through the calculator model, then stores a copy of the output on the bill.
 */
package app.billinfo

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.calculator.model.deepCopy

internal class ApplyCalculatorDiscountAction(
    private val calculator: CalculatorViewModel,
    private val billViewModel: BillViewModel,
) : () -> Unit {
    override fun invoke() {
        // With no pending output there is nothing to apply, so the action returns.
        val calculatorOutput = calculator.pendingOutput ?: return
        billViewModel.calculatorShown.value = false
        billViewModel.setCalculatorVisible(isVisible = true)
        // A missing pending value is passed as an empty string.
        calculator.saveDiscount(
            billViewModel,
            calculator.pendingValue ?: "",
            calculatorOutput,
        )
        billViewModel.currentBill().saveDiscountCalculatorOutputModel = calculatorOutput.deepCopy()
    }
}
