package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal fun RefundCountDecrement(
    model: OrderOperationViewModel,
    count: MutableState<Int>
): () -> Unit {
    // Steps down by one in every mode, as increment steps up by one.
    val result: () -> Unit = {
        if (model.refundType == "items") {
            count.value = count.value - 1
        } else {
            count.value = count.value - 1
        }
    }
    return result
}
