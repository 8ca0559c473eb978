package com.fensaren.data.shop.model

/**
 * The delivery platforms of a country.
 */
data class DeliveryPlatformListModel(
    val platform_list: List<DeliveryPlatformListItemModel>? = null,
)
