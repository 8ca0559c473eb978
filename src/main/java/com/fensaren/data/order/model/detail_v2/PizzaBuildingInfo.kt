package com.fensaren.data.order.model.detail_v2

/**
 * How a pizza is divided for toppings: 0 whole only, 1 halves, 2 quarters.
 */
data class PizzaBuildingInfo(
    var portion_type: Int? = null,
)
