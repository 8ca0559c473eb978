package com.fensaren.data.order.model

/**
 * One page of online (delivery) orders and how many there are in all.
 */
data class NewOnlineOrderListModel(
    var items: List<NewOnlineOrderItemModel>? = null,
    var total: Int? = null,
)
