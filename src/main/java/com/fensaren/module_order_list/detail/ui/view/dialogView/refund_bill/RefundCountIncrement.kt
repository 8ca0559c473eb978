package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState

import app.common.util.ToastUtil

import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal fun RefundCountIncrement(
    model: OrderOperationViewModel,
    amount: Long,
    count: MutableState<Int>
): () -> Unit {
    // Always steps up by one, as decrement steps down by one, so going up then down from 4 ends at 4.
    val result: () -> Unit = {
        if (model.refundType == "items") {
            // In "items" mode, only advance while the remaining amount is not negative
            if (amount < 0) {
                // Count stays unchanged when this toast is shown.
                ToastUtil.showFailure(R.string.bill_number_amount_left_distribution_tips)
            } else {
                count.value = count.value + 1
            }
        } else {
            count.value = count.value + 1
        }
    }
    return result
}
