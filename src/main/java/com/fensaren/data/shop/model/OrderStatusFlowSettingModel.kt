package com.fensaren.data.shop.model

/**
 * The order status flow (mode code) used for each kind of order.
 */
data class OrderStatusFlowSettingModel(
    val dineIn: String? = null,
    val takeaway: String? = null,
    val delivery: String? = null,
    val pickup: String? = null,
)
