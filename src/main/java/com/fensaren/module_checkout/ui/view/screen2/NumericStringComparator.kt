/*
 * Orders strings by integer value, putting non-numeric ones last; for example, "10", "A", "2"
 * sorts as "2", "10", "A".
 */
package com.fensaren.module_checkout.ui.view.screen2

internal class NumericStringComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        val num1 = o1.toIntOrNull() ?: Int.MAX_VALUE // treat non-numeric as very large
        val num2 = o2.toIntOrNull() ?: Int.MAX_VALUE
        return compareValues(num1, num2)
    }
}
