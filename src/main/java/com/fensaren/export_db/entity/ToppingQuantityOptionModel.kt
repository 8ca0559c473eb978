package com.fensaren.export_db.entity

/**
 * One quantity a topping can be put on in (e.g. half, normal, double): its price rule id, whether
 * it is the default, the quantity, the text shown and the portion.
 */
data class ToppingQuantityOptionModel(
    val id: String = "",
    val is_default: Boolean? = null,
    val quantity: Int = 1,
    val text: String = "",
    val portion: Int = 1,
    val multiplier: Double? = null,
)
