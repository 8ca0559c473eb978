package com.fensaren.data.online_pay.model

/**
 * One online payment of an order: the order it refers to, the amount and when.
 */
data class OnlinePayRecordModel(
    var refer_order_id: String? = null,
    var payment_amount: Long? = null,
    var payment_at: Long? = null,
)
