package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so there is a no-arg constructor and Gson keeps these defaults for
 * keys the server leaves out.
 */
data class DeliveryListModel(
    @SerializedName("anchor_id") val anchorId: String? = "",
    val total: Int? = null,
    val items: List<DeliveryListItemModel>? = null,
    @SerializedName("order_status_quantity") val orderQuantityList: OrderQuantityModel = OrderQuantityModel(),
    )
