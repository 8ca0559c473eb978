/*
 * Handles a click on a payment cell by sending it to one of two view models, chosen by the
 * payment's enum.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import app.format.AppConfig

class PaymentSelectAction(
    private val model: PaymentModel,
    private val payRecordViewModel: PayRecordViewModel,
    private val index: Int,
    private val billViewModel: BillViewModel
) : Function0<Unit> {
    override fun invoke() {
        // Static-code payments go through the pay record flow instead of the bill
        if (model.enum == "staticCode") {
            payRecordViewModel.loading.value = true
            // The cell's grid index becomes the pay record page, so tapping index 2 sets page 2.
            payRecordViewModel.page = index
        } else {
            billViewModel.selectPayment(AppConfig.getRegionCode(), index)
        }
    }
}
