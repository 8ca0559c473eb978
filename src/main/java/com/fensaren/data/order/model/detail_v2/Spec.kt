package com.fensaren.data.order.model.detail_v2

/**
 * The specification (SKU attribute) of a dish line, e.g. Large.
 */
data class Spec(
    var id: String = "",
    var name: String = "",
)
