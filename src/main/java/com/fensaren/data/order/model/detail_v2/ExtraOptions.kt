package com.fensaren.data.order.model.detail_v2

/**
 * An option group chosen on a dish line and its values.
 */
data class ExtraOptions(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList(),
)
