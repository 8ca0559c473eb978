package com.fensaren.data.delivery.common.model

/**
 * One value of an extra group on a delivery order: its kitchen code, price, and quantity (or
 * quantity per serving).
 */
data class ExtraOptionValues(
    val id: String = "",
    val name: String = "",
    val custom_code: String = "",
    val currency: String? = null,
    val price: Long = 0L,
    val quantity: Int = 0,
    val single_serving_quantity: Int? = null,
)
