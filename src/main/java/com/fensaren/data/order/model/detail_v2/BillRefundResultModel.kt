package com.fensaren.data.order.model.detail_v2

/**
 * The answer of a bill refund: the result of each refunded transaction.
 */
data class BillRefundResultModel(
    var trans_list: List<BillRefundTransactionResultModel>? = null,
)

/** True when the refund of every payment succeeded (and at least one was refunded). */
fun allTransRefundHasSuccess(result: BillRefundResultModel): Boolean {
    val transList = result.trans_list.orEmpty()
    return transList.isNotEmpty() && transList.all { it.is_success }
}
