package com.fensaren.data.shop.model

/**
 * A shop's time zone.
 */
data class TimezoneShopInfoModel(
    val shop_id: String? = null,
    val timezone: String? = null,
)
