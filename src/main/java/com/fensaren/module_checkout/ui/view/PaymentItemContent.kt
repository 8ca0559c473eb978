/*
 * Renders one payment method cell for a grid position. The item at index supplies the label and
 * tag, the bill view model decides the selected state by that index, and a click runs
 * PaymentSelectAction with the same index.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.getPaymentTag
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

class PaymentItemContent(
    private val items: List<PaymentModel>,
    private val billViewModel: BillViewModel,
    private val payRecordViewModel: PayRecordViewModel
) {
    @Composable
    fun invoke(item: LazyGridItemScope, index: Int) {
        val model: PaymentModel = items[index]
        // A fresh action is built on each composition and branches on the payment's enum.
        PaymentMethodItem(
            text = model.paymentName,
            selected = billViewModel.isPaymentSelected(index),
            tag = model.getPaymentTag(),
            onClick = PaymentSelectAction(model, payRecordViewModel, index, billViewModel)
        )
    }
}
