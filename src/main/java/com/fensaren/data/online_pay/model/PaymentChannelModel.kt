package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/**
 * One online payment channel of the shop, as the channel list shows it.
 */
data class PaymentChannelModel(
    @SerializedName("method_id")
    val methodId: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val icon: String? = null,
)
