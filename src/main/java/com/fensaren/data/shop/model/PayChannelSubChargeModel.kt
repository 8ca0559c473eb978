package com.fensaren.data.shop.model

/**
 * The surcharge of a pay channel: its name and rate (a decimal string).
 */
data class PayChannelSubChargeModel(
    var rate: String? = null,
    var name: String? = null,
)
