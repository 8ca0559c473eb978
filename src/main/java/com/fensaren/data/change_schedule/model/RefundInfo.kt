package com.fensaren.data.change_schedule.model

/**
 * What a shift refunded through one channel: the amount, its share (percent, 0..1) and the dishes
 * sold.
 */
data class RefundInfo(
    var channel: String? = null,
    var pay_sub_channel: String? = null,
    var payment_form: String? = null,
    var name: String? = null,
    var amount: Long = 0L,
    var percent: Double = 0.0,
    var sales_quantity: Int = 0,
    var sales_amount: Long = 0L,
)
