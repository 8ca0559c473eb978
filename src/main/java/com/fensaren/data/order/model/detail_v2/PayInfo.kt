package com.fensaren.data.order.model.detail_v2

/**
 * One amount paid through one pay channel.
 */
data class PayInfo(
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var enum: String? = null,
    var name: String? = null,
    var amount: Long = 0L,
    var payment_form: String? = null,
    // Whether the pay channel of this amount may still be changed.
    var allow_edit: Boolean? = null,
)
