package com.fensaren.module_order.common.model

import com.fensaren.data.order.model.PizzaPortion

/**
 * One chosen topping value of a pizza: how many, at which quantity level (topping_quantity_options id)
 * and on which part of the pizza (null means the whole pizza).
 */
data class SelectExtraValueModel(
    var quantity: Int = 0,
    var level_id: String? = null,
    var portion: PizzaPortion? = null,
)
