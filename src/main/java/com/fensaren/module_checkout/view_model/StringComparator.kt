/*
 * Orders strings in ascending natural order, which is case-sensitive and lexicographic.
 */
package com.fensaren.module_checkout.view_model

class StringComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        return compareValues(a, b)
    }
}
