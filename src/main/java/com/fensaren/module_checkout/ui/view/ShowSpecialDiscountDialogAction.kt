package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Opens the special discount dialog with no canOperate or bar tab check.
 */
internal class ShowSpecialDiscountDialogAction(private val billViewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        billViewModel.specialDiscountDialogVisibleState().value = true
    }
}
