package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal fun RefundCountDecrement(
    model: OrderOperationViewModel,
    count: MutableState<Int>
): () -> Unit {
    // Steps by one in "items" mode and by two in any other mode, so 5 becomes 3.
    val result: () -> Unit = {
        if (model.refundType == "items") {
            count.value = count.value - 1
        } else {
            count.value = count.value - 2
        }
    }
    return result
}
