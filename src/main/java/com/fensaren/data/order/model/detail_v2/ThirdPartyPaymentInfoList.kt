package com.fensaren.data.order.model.detail_v2

/**
 * A payment made outside the app (e.g. on a delivery platform).
 */
data class ThirdPartyPaymentInfoList(
    var name: String? = null,
    var amount: Long = 0L,
)
