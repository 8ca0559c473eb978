package com.fensaren.data.shop.model

/**
 * A way a manual order is delivered: the shop's own delivery, or a delivery platform with its
 * status ("on" / "off") and whether the shop added the platform itself (is_customized).
 */
data class DeliveryPlatformModel(
    val platform: String,
    val status: String? = null,
    val is_customized: Boolean? = null,
    val platform_icon_url: String? = null,
)

/**
 * The name shown for a delivery platform code: GrabFood for veltalia, GoFood for dralarel, the
 * other platforms by their brand; an unknown code is shown as it is.
 */
fun getDeliveryPlatformName(platform: String?): String {
    return when (platform) {
        "self_delivery" -> "Self Delivery"
        "veltalia" -> "GrabFood"
        "dralarel" -> "GoFood"
        "shopeefood" -> "ShopeeFood"
        "ubereats" -> "Uber Eats"
        "getir" -> "Getir"
        "trendyol" -> "Trendyol"
        else -> platform.orEmpty()
    }
}
