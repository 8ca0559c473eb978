package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

/**
 * 外卖订单各状态的数量实体
 **/
data class OrderQuantityModel(
    @SerializedName("quantity_in_upcoming") var upcomingQuantity: Int = 0,
    @SerializedName("quantity_in_preparing") var preparingQuantity: Int = 0,
    @SerializedName("quantity_in_ready") var readyQuantity: Int = 0,
    @SerializedName("quantity_in_out_of_delivery") var outOfDeliveryQuantity: Int = 0,
    @SerializedName("quantity_in_to_accept") var toAcceptQuantity: Int = 0,
    var total: Int? = null
)
