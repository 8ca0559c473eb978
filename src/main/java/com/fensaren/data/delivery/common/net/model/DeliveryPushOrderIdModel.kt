/*
 * Data holder for a pushed order id, with an optional version and a force flag.
 */
package com.fensaren.data.delivery.common.net.model

data class DeliveryPushOrderIdModel(
    val order_id: String? = null,
    val version: Int? = null,
    val force: Boolean? = false
)
