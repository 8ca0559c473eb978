package pizza

import com.fensaren.data.order.model.PizzaPortion

/**
 * Orders and combines the parts of a pizza that toppings cover. A pizza is split in halves
 * (portion_type 1: LEFT, RIGHT) or in quarters (portion_type 2); each named portion stands for the
 * set of quarters it covers, so portions of one topping can be joined into the one portion that
 * covers the same quarters (LEFT + RIGHT is WHOLE, TOP_LEFT + TOP_RIGHT is TOP_HALF).
 */
object PizzaPortionFormatter {

    private const val TL = 1
    private const val TR = 2
    private const val BL = 4
    private const val BR = 8

    /** The quarters each portion covers, as bits. */
    private fun quarters(portion: PizzaPortion): Int = when (portion) {
        PizzaPortion.WHOLE -> TL or TR or BL or BR
        PizzaPortion.LEFT -> TL or BL
        PizzaPortion.RIGHT -> TR or BR
        PizzaPortion.TOP_HALF -> TL or TR
        PizzaPortion.BOTTOM_HALF -> BL or BR
        PizzaPortion.TOP_LEFT -> TL
        PizzaPortion.TOP_RIGHT -> TR
        PizzaPortion.BOTTOM_LEFT -> BL
        PizzaPortion.BOTTOM_RIGHT -> BR
        PizzaPortion.TOP_LEFT_BOTTOM_RIGHT -> TL or BR
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT -> TR or BL
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT -> TL or TR or BL
        PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT -> TL or BL or BR
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT -> TL or TR or BR
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT -> TR or BL or BR
    }

    private val halvesOrder = listOf(PizzaPortion.WHOLE, PizzaPortion.LEFT, PizzaPortion.RIGHT)

    private val quartersOrder = listOf(
        PizzaPortion.WHOLE,
        PizzaPortion.TOP_HALF, PizzaPortion.BOTTOM_HALF, PizzaPortion.LEFT, PizzaPortion.RIGHT,
        PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT, PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT,
        PizzaPortion.TOP_LEFT_BOTTOM_RIGHT, PizzaPortion.TOP_RIGHT_BOTTOM_LEFT,
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT, PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT, PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT,
    )

    /** Position of a portion on a pizza in halves: whole first, then left, then right. */
    fun halfAndHalfOrder(portion: PizzaPortion): Int =
        halvesOrder.indexOf(portion).let { if (it < 0) halvesOrder.size else it }

    /** Position of a portion on a pizza in quarters: whole, halves, quarters, then the rest. */
    fun quartersOrder(portion: PizzaPortion): Int =
        quartersOrder.indexOf(portion).let { if (it < 0) quartersOrder.size else it }

    /** Sort key of a portion on a pizza in halves; null for a portion such a pizza has not. */
    fun sortKeyForType1(portion: PizzaPortion): Int? = halvesOrder.indexOf(portion).takeIf { it >= 0 }

    /** Sort key of a portion on a pizza in quarters. */
    fun sortKeyForType2(portion: PizzaPortion): Int? = quartersOrder.indexOf(portion).takeIf { it >= 0 }

    /**
     * The one portion that covers exactly the quarters of all [portions] together, when they
     * don't overlap; null when no single portion does.
     */
    fun commonPortion(portions: Set<PizzaPortion>): PizzaPortion? {
        if (portions.isEmpty()) return null
        var covered = 0
        for (portion in portions) {
            val q = quarters(portion)
            if ((covered and q) != 0) return null
            covered = covered or q
        }
        return PizzaPortion.entries.firstOrNull { quarters(it) == covered }
    }
}
