/*
 * When the bill allows operation, marks it as submitting, refreshes the order with isDetele set,
 * then submits it with the configured region code; otherwise raises the operation denied dialog.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel
import app.format.AppConfig

internal class SubmitOrDialogAction(private val billViewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        if (billViewModel.canOperate()) {
            billViewModel.setSubmitting(true)
            billViewModel.refreshOrder(isDetele = true)
            billViewModel.submitBill(regionCode = AppConfig.getRegionCode())
        } else {
            billViewModel.operationDeniedDialog().value = true
        }
    }
}
