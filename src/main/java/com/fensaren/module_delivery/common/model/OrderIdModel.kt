/*
 * Carries an order ID (JSON key order_id), a version and a force flag that defaults to false.
 */
package com.fensaren.module_delivery.common.model

import com.google.gson.annotations.SerializedName

data class OrderIdModel(
    @SerializedName("order_id") val orderId: String,
    val version: Int,
    val force: Boolean = false,
)
