/*
 * Wraps the per-country platform status entries as a single list.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryPlatformStatusModel(
    val items: List<DeliveryPlatformStatusItemModel>,
)
