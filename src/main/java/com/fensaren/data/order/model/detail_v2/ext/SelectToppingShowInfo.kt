/*
 * Mutable pairing of a pizza portion icon with its display text.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.PizzaPortion

data class SelectToppingShowInfo(
    var portionIcon: PizzaPortion,
    var text: String,
)
