package com.fensaren.data.checkout.model

/**
 * An option or extra group of a checkout dish with the values chosen in it.
 */
data class ExtraNeedingItem(
    var id: String = "",
    var name: String = "",
    var values: List<Values>? = null,
)
