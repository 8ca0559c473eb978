/*
 * Holds one platform's delivery status for a country, all as plain strings.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryPlatformStatusItemModel(
    val country: String,
    val platform: String,
    val status: String,
)
