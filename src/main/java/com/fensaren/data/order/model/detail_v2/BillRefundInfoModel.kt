package com.fensaren.data.order.model.detail_v2

/**
 * The refund state of a bill.
 */
data class BillRefundInfoModel(
    var refund_amount: Long? = null,
    var status: String? = null,
)
