/*
 * Sets the refund amount on the transaction entry with a matching id and stores the copy at the
 * same index.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel

internal fun updateRefundTransactionAmountCoroutine(
    viewModel: OrderOperationViewModel,
    allowRefundAllAmount: Boolean,
    newAmount: Long,
    transaction: BillRefundTransactionModel,
) {
    val index =
        viewModel.refundTransactions.indexOfFirst { it.id == transaction.id }
    // An unknown id changes nothing. With refund-all, the stored transaction amount replaces
    // newAmount.
    if (index != -1) {
        val model = viewModel.refundTransactions[index]
        viewModel.refundTransactions[index] =
            model.copy(amount = if (allowRefundAllAmount) model.transaction.amount else newAmount)
    }
}
