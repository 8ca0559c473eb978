package com.fensaren.data.shop.model

/**
 * The shops of a user with their time zones.
 */
data class TimezoneInfoShopListModel(
    val items: List<TimezoneInfoShopListItemModel>? = null,
)
