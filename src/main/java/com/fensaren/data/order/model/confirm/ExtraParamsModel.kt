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
 * How many of one picked value; for a pizza topping also its quantity level, the part of the pizza
 * it covers and its place in the order of the choices.
 */
data class ExtraParamsQuantityModel(
    var id: String = "",
    var quantity: Int = 0,
    var level_id: String? = null,
    var portion: String? = null,
    var question_id: Int? = null,
)
