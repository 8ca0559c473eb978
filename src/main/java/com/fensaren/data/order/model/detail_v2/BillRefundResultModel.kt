package com.fensaren.data.order.model.detail_v2

/**
 * The answer of a bill refund: the result of each refunded transaction.
 */
data class BillRefundResultModel(
    var trans_list: List<BillRefundTransactionResultModel>? = null,
)
