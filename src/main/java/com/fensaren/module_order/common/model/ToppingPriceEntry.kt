package com.fensaren.module_order.common.model

import com.fensaren.data.order.model.PizzaPortion
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One priced topping selection on one portion of a pizza: the value's base price times the
 * quantity level's and the portion's multipliers. Entries of the same topping value and level
 * form one unit (unitKey) for the free-topping rule.
 */
data class ToppingPriceEntry(
    val toppingId: String,
    val valueIndex: Int,
    val basePrice: Long,
    val levelMultiplier: BigDecimal,
    val portionMultiplier: BigDecimal,
    val levelId: String?,
    val portion: PizzaPortion,
    val itemSort: Int,
    val sourceOrder: Int,
) {
    fun unitKey(): Triple<String, Int, String> = Triple(toppingId, valueIndex, levelId.orEmpty())

    fun roundedPrice(): Long =
        BigDecimal.valueOf(basePrice)
            .multiply(levelMultiplier)
            .multiply(portionMultiplier)
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()
}
