/*
 * Pairs a total count with order-detail DishesItem entries, not checkout ones.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.DishesItem

data class DishesItemInfo(
    var total: Int? = 0,
    var items: List<DishesItem>? = null
)
