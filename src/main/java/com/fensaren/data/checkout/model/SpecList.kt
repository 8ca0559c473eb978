package com.fensaren.data.checkout.model

/**
 * A spec chosen for a checkout dish.
 */
data class SpecList(
    var id: String = "",
    var name: String = "",
)
