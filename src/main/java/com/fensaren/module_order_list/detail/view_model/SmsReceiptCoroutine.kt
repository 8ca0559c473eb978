/*
 * Starts SMS receipt setup for a one-bill order. An order with several bills only raises the SMS
 * success flag.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.OrderDetailModel

internal fun smsReceiptCoroutine(
    orderDetail: OrderDetailModel,
    viewModel: OrderOperationViewModel,
) {
    // A null or empty bill list leaves the view model untouched.
    val billList = orderDetail.billList ?: return
    if (billList.size > 1) {
        viewModel.showSmsSuccess.value = true
        return
    }

    viewModel.initSmsReceiptModel(orderDetail, billList.firstOrNull() ?: return)
}
