/*
 * Builds a callback that passes each new refund count, as a Long, for one transaction to
 * OrderOperationViewModel.updateRefundCount.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal fun RefundCountChangeListener(
    model: OrderOperationViewModel,
    transaction: BillRefundTransactionModel
): (Long) -> Unit {
    // Every call updates only the captured transaction.
    val result: (Long) -> Unit = { count ->
        model.updateRefundCount(transaction, count)
    }
    return result
}
