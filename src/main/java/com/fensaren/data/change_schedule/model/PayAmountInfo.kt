package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * What a shift took in through one pay channel (and sub channel / payment form).
 */
data class PayAmountInfo(
    @SerializedName("pay_channel")
    var payChannel: String? = null,
    var pay_sub_channel: String? = null,
    var payment_form: String? = null,
    var amount: Long = 0L,
    /** The channel's share of the shift's payments, 0 to 1. */
    var percent: Double = 0.0,
)
