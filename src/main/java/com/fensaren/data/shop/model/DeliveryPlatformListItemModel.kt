package com.fensaren.data.shop.model

/**
 * One delivery platform: its code (enum, e.g. grab_food) and name.
 */
data class DeliveryPlatformListItemModel(
    val enum: String? = null,
    val name: String? = null,
    val icon_url: String? = null,
)
