/*
 * One chosen value of an extra (option, needing or topping): its price, quantity (or quantity per
 * serving), kitchen code and, for toppings, the pizza portion and level.
 */
package com.fensaren.data.order.model.detail_v2

data class Values(
    var id: String = "",
    var name: String = "",
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
    var sale_price: Long = 0L,
    var dual_price_list: List<DualPriceFareModel>? = null,
    var custom_code: String = "",
    var portion: String? = null,
    var is_default_level: Boolean? = null,
    var level_name: String? = null,
)
