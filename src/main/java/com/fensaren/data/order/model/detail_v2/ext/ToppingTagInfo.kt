/*
 * Immutable tag data: topping id, merged portion unit, value and quantity.
 */
package com.fensaren.data.order.model.detail_v2.ext

internal data class ToppingTagInfo(
    val id: String,
    val merged_portion_unit: String,
    val value: String,
    val quantity: Int,
)
