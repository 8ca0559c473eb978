/*
 * The part of a pizza a topping covers, as the server names it (value). A pizza split in halves
 * uses WHOLE, LEFT and RIGHT; one split in quarters also uses the quarters, the halves and the
 * three-quarter shapes.
 */
package com.fensaren.data.order.model

enum class PizzaPortion(val value: String) {
    WHOLE("whole"),
    LEFT("left"),
    RIGHT("right"),
    TOP_HALF("top_half"),
    BOTTOM_HALF("bottom_half"),
    TOP_LEFT("top_left"),
    TOP_RIGHT("top_right"),
    BOTTOM_LEFT("bottom_left"),
    BOTTOM_RIGHT("bottom_right"),
    TOP_LEFT_BOTTOM_RIGHT("top_left_bottom_right"),
    TOP_RIGHT_BOTTOM_LEFT("top_right_bottom_left"),
    TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT("top_left_top_right_bottom_left"),
    TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT("top_left_bottom_left_bottom_right"),
    TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT("top_left_top_right_bottom_right"),
    TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT("top_right_bottom_left_bottom_right");

    companion object {
        /**
         * The portion with this value, or null for an unknown or missing value.
         */
        fun fromValue(value: String?): PizzaPortion? = entries.firstOrNull { it.value == value }
    }
}
