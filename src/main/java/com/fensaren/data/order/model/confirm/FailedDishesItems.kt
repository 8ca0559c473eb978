package com.fensaren.data.order.model.confirm

/**
 * A dish line the server refused when the order was placed (out of stock or no longer valid).
 */
data class FailedDishesItems(
    var item_id: String? = null,
)
