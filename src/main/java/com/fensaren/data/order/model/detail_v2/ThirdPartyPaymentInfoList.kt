package com.fensaren.data.order.model.detail_v2

/**
 * A payment made outside the app (e.g. on a delivery platform or a payment platform): the
 * platform and channel it went through, the channel that took the money, its payment ids and
 * when it was paid.
 */
data class ThirdPartyPaymentInfoList(
    var name: String? = null,
    var amount: Long = 0L,
    var platform: String? = null,
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var deduction_channel: String? = null,
    var payment_id: String? = null,
    var payment_id2: String? = null,
    var pay_at: Long = 0L,
    var pay_amount: Long = 0L,
    var payment_form: String? = null,
)
