package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

/**
 * total has no default, so there is no no-arg constructor and Gson may skip these defaults.
 */
data class DeliveryListModel(
    @SerializedName("anchor_id") val anchorId: String? = "",
    val total: Int?,
    val items: List<DeliveryListItemModel>? = null,
    @SerializedName("order_status_quantity") val orderQuantityList: OrderQuantityModel = OrderQuantityModel(),
    )
