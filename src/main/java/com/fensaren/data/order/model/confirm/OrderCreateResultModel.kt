package com.fensaren.data.order.model.confirm

/**
 * The answer to placing an order or adding dishes: the order, or the dishes that failed.
 */
data class OrderCreateResultModel(
    var order_id: String? = null,
    var sub_order_id: String? = null,
    var failed_dishes_items: List<FailedDishesItems>? = null,
)
