package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * The order's statuses after a status-flow step (made, picked up, out for delivery, delivered),
 * as the server returns them.
 */
data class OrderStatusOperationModel(
    @SerializedName("order_id")
    var orderId: String? = null,
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
)
