/*
 * Gson model of a delivery list response: anchor id, total, a nullable item list, and per-status
 * order quantities read from order_status_quantity.
 */
package com.fensaren.data.delivery.calrilio.model

import com.google.gson.annotations.SerializedName

data class DeliveryListModel(

    @SerializedName("anchor_id")
    val anchorId: String? = "",
    val total : Int? = null,
    val items: List<DeliveryListItemModel>? = null,
    @SerializedName("order_status_quantity")
    val orderQuantityList: OrderQuantityModel = OrderQuantityModel()
)
