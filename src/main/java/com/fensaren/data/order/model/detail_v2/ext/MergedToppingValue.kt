/*
 * Immutable value holding a topping's id, name, level details, quantity and portion units.
 */
package com.fensaren.data.order.model.detail_v2.ext

internal data class MergedToppingValue(
    val id: String,
    val name: String,
    val is_default_level: Boolean,
    val level_name: String,
    val quantity: Int,
    val portion_unit_list: MutableList<String>,
)
