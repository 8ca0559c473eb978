package com.fensaren.data.order.model

/**
 * One page of the orders in progress and how many there are in all.
 */
data class OngoingOrderModel(
    var items: List<OngoingOrderItemModel>? = null,
    var total: Int? = null,
)
