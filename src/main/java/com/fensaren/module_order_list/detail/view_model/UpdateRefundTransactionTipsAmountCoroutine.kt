/*
 * Sets the refund tips amount on the transaction entry whose id matches and stores a modified copy
 * at the same index.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel

internal fun updateRefundTransactionTipsAmountCoroutine(
    viewModel: OrderOperationViewModel,
    allowRefundAllTipsAmount: Boolean,
    tipsAmount: Long,
    transaction: BillRefundTransactionModel,
) {
    val index = viewModel.refundTransactions.indexOfFirst { it.id == transaction.id }
    // If no entry matches, the list is left unchanged.
    if (index != -1) {
        val model = viewModel.refundTransactions[index]
        viewModel.refundTransactions[index] =
            model.copy(
                tipsAmount =
                    if (allowRefundAllTipsAmount) {
                        // Refunding all tips takes the transaction's tip detail amount, or 0 when
                        // it has no tip details.
                        model.transaction.tips_details?.amount ?: 0L
                    } else {
                        tipsAmount
                    },
            )
    }
}
