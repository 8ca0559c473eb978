package com.fensaren.data.checkout.model

/**
 * One chosen value of a checkout dish's option or extra: its name, unit price and quantity
 * (single_serving_quantity, when set, is the quantity per serving).
 */
data class Values(
    var id: String = "",
    var name: String = "",
    var price: Long = 0L,
    var quantity: Int = 0,
    var single_serving_quantity: Int? = null,
)
