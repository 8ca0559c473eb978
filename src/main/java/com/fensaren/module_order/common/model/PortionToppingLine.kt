/*
 * Pairs one pizza portion with a single line of topping text.
 */
package com.fensaren.module_order.common.model

import com.fensaren.data.order.model.PizzaPortion

data class PortionToppingLine(
    val portion: PizzaPortion,
    val text: String,
)
