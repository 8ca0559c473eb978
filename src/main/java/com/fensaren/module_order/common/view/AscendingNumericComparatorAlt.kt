/*
 * Sorts strings by integer value, smallest first; text that does not parse as an Int sorts last.
 */
package com.fensaren.module_order.common.view

import java.util.Comparator

class AscendingNumericComparatorAlt : Comparator<String> {

    override fun compare(o1: String, o2: String): Int {
        // Convert strings to integers and compare
        val num1 = o1.toIntOrNull() ?: Int.MAX_VALUE
        val num2 = o2.toIntOrNull() ?: Int.MAX_VALUE

        // For example, "9" sorts before "10", while "abc" ties with "2147483647" because both
        // become Int.MAX_VALUE.
        return compareValues(num1, num2) // for ascending order
    }
}
