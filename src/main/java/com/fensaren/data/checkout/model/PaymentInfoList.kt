package com.fensaren.data.checkout.model

/**
 * One payment of a checkout: channel, sub-channel, form, amount and the external channel and
 * payment id that the terminal or platform gave it.
 */
data class PaymentInfoList(
    var pay_channel: String? = null,
    var pay_sub_channel: String? = null,
    var payment_form: String? = null,
    var amount: Long = 0L,
    var external_channel: String? = null,
    var external_payment_id: String? = null,
)
