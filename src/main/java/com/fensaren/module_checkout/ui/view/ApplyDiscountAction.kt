/*
 * Serves as a no-argument callback that opens the bill's discount panel. When the shop settings
 * loading flag is set or the bill allows operation, it sets the calculator to tab 0, chooses the
 * input mode, requests the recommended list for default_discount_amount and clears payment
 * selection. It then refills an empty calculator output from the bill's saved discount output and
 * shows the discount panel; otherwise it raises the operation denied dialog.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.calculator.model.deepCopy
import app.settings.ShopSettingsState

internal class ApplyDiscountAction(
    private val billViewModel: BillViewModel,
    private val calculatorViewModel: CalculatorViewModel,
) : () -> Unit {
    override fun invoke() {
        if(ShopSettingsState.loadingFlow.value || billViewModel.canOperate())
        {
            calculatorViewModel.selectedTab = 0
            // Only a discount type of exactly "percent" gives mode 1; a null discount info or any
            // other type gives mode 0.
            calculatorViewModel.inputMode = if (billViewModel.currentBill().orderDiscountInfo?.discountType == "percent") 1 else 0


            calculatorViewModel.fetchRecommendedList("default_discount_amount")
            calculatorViewModel.isSelectingPayment = false
            if (calculatorViewModel.inputMode == 0) {
                // Restore the saved discount input when nothing has been entered yet
                if (calculatorViewModel.discountOutput.calculatorValue.value.isEmpty() && billViewModel.currentBill().saveDiscountCalculatorOutputModel?.calculatorValue?.value?.isNotEmpty() == true) {
                    billViewModel.currentBill().saveDiscountCalculatorOutputModel?.let {
                        calculatorViewModel.discountOutput = it.deepCopy()
                    }
                }
            } else {
                calculatorViewModel.defaultOutput.showText.value
                // In mode 1 the saved output is restored into defaultOutput instead, under the
                // same empty check.
                if (calculatorViewModel.defaultOutput.calculatorValue.value.isEmpty() && billViewModel.currentBill().saveDiscountCalculatorOutputModel?.calculatorValue?.value?.isNotEmpty() == true) {
                    billViewModel.currentBill().saveDiscountCalculatorOutputModel?.let {
                        calculatorViewModel.defaultOutput = it.deepCopy()
                    }
                }
            }
            billViewModel.setShowDiscount(true)
        } else {
            billViewModel.operationDeniedDialog().value = true
        }
    }
}
