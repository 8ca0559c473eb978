/*
 * Makes the discount dialog visible by setting the bill model's visibility flag to true.
 */
package app.billinfo

import com.fensaren.module_checkout.view_model.BillViewModel

internal class ShowDiscountDialogAction(
    private val billViewModel: BillViewModel,
) : () -> Unit {
    override fun invoke() {
        billViewModel.discountDialogVisible.value = true
    }
}
