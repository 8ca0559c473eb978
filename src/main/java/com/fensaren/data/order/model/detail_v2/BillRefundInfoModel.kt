package com.fensaren.data.order.model.detail_v2

/**
 * The refund state of a bill.
 */
data class BillRefundInfoModel(
    var refund_amount: Long? = null,
    var status: String? = null,
    // Who refunded the bill, why and when (the order detail's bill list shows them).
    var refund_by: String? = null,
    var refund_reason: String? = null,
    var refunded_at: Long? = null,
)
