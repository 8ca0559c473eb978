package com.fensaren.data.shop.model

import com.fensaren.data.delivery.calrilio.model.SupportPlatform

/**
 * Whether the shop's own delivery is on ("on" / "off"), and the delivery platforms it takes
 * orders from, and the platforms it may log in to.
 */
data class DeliverySettingModel(
    val status: String? = null,
    /** "activated" once the shop's own delivery service is switched on. */
    val service_status: String? = null,
    val delivery_platforms: List<DeliveryPlatformModel>? = null,
    val support_platform: List<SupportPlatform>? = null,
)
