package com.fensaren.data.shop.model

/**
 * Whether the shop's own delivery is on ("on" / "off"), and the delivery platforms it takes
 * orders from.
 */
data class DeliverySettingModel(
    val status: String? = null,
    val delivery_platforms: List<DeliveryPlatformModel>? = null,
)
