package com.fensaren.data.order.model

/**
 * One page of orders (parent orders, sub-orders or history) and how many there are in all.
 */
data class OrderModel(
    var items: List<OrderItemModel>? = null,
    var total: Int? = null,
)
