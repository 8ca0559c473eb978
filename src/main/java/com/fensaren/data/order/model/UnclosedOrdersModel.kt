package com.fensaren.data.order.model

/**
 * How many orders of the shop are not closed yet.
 */
data class UnclosedOrdersModel(
    var unclosed_orders_count: Int? = null,
)
