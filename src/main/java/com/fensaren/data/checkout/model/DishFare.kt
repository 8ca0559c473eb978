package com.fensaren.data.checkout.model

/**
 * The prices of one checkout dish line; sub_total is the line's amount.
 */
data class DishFare(
    var currency: String = "",
    var sale_price: Long = 0L,
    var origin_sale_price: Long = 0L,
    var discount_total: Long = 0L,
    var sub_total: Long = 0L,
)
