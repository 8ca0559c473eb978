/*
 * Builds a callback that passes each new refund amount for one transaction to
 * OrderOperationViewModel.updateRefundAmount.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal fun RefundAmountChangeListener(
    model: OrderOperationViewModel,
    transaction: BillRefundTransactionModel
): (Long) -> Unit {
    // Captures model and transaction, so every call updates that same transaction.
    val result: (Long) -> Unit = { amount ->
        model.updateRefundAmount(transaction, amount)
    }
    return result
}
