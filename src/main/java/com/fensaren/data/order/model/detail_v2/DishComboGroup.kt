package com.fensaren.data.order.model.detail_v2

/**
 * One group of a combo and the products chosen in it.
 */
data class DishComboGroup(
    var id: String = "",
    var name: String = "",
    var products: List<DishComboProduct>? = null,
)
