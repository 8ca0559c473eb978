package com.fensaren.data.order.model.confirm

/**
 * One option or extra group chosen for a dish of a new order: the group's id, the ids of the
 * values picked in it and, per value, how many.
 */
data class ExtraParamsModel(
    var key_id: String = "",
    var group_values: List<String> = emptyList(),
    var quantity_values: List<ExtraParamsQuantityModel>? = null,
)

/**
 * How many of one picked value.
 */
data class ExtraParamsQuantityModel(
    var id: String = "",
    var quantity: Int = 0,
)
