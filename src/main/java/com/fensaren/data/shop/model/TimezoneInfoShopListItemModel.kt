package com.fensaren.data.shop.model

/**
 * One shop of a user and its time zone.
 */
data class TimezoneInfoShopListItemModel(
    val shop_id: String? = null,
    val shop_name: String? = null,
    val timezone: String? = null,
)
