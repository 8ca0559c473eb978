package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Opens the temporary charge panel (the calculator in additional charge mode) with no canOperate
 * or bar tab check.
 */
internal class ShowTemporaryChargeAction(private val billViewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        billViewModel.setShowAdditionalCharge(true)
    }
}
