package app.billinfo

import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal class ApplySpecialDiscountAction(
    private val billViewModel: BillViewModel,
    private val specialDiscountViewModel: SpecialDiscountViewModel,
) : () -> Unit {
    /**
     * Order: close the dialog, mark the bill changed (saved before its payment), recalculate
     * discounts, regroup the bill's dishes, then refresh the bill to show the result.
     */
    override fun invoke() {
        billViewModel.specialDiscountDialogVisible.value = false
        billViewModel.setBillChanged(true)
        billViewModel.setCalculatorVisible(isVisible = true)
        specialDiscountViewModel.calculateDiscounts()
        specialDiscountViewModel.regroupDishes(billViewModel.currentBill().dishList, true)
        billViewModel.refreshBill()
    }
}
