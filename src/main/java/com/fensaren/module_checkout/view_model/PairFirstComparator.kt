/*
 * Orders pairs by their first string in descending order, because b is compared to a.
 */
package com.fensaren.module_checkout.view_model

class PairFirstComparator : Comparator<Pair<String, Any?>> {
    override fun compare(a: Pair<String, Any?>, b: Pair<String, Any?>): Int {
        return compareValues(b.first, a.first)
    }
}
