package com.fensaren.data.shop.model

/**
 * A shop's time zone.
 */
data class TimezoneShopInfoModel(
    val shop_id: String? = null,
    val timezone: TimezoneModel? = null,
    val is_12_hour_schedule: Boolean? = null,
)

/** The shop's time zone entry: its zone id (e.g. "Asia/Jakarta"). */
data class TimezoneModel(
    val timezone: String? = null,
)
