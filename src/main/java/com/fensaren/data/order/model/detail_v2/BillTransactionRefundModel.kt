/*
 * Holds the refund details for one bill transaction: fixed amount and settlement data, plus two
 * payment ids, flags and a result that can change.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Only enum has no default, so every construction must pass it; result starts null.
 */
data class BillTransactionRefundModel(
    val transactionId: String = "",
    val enum: String,
    val isSettled: Boolean = false,
    val refundAmount: Long = 0L,
    var paymentId: String? = "",
    var paymentId2: String? = "",
    var isBarTabOrder : Boolean = false,
    var needRefundToPax : Boolean = true,
    var result: Result<Any?>?= null
)
