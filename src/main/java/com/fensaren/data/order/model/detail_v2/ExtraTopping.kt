package com.fensaren.data.order.model.detail_v2

/**
 * A topping group chosen on a pizza and its values.
 */
data class ExtraTopping(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList(),
)
