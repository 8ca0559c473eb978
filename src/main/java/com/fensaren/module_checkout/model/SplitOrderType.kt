/*
 * Enumerates the five split-order modes, including none.
 */
package com.fensaren.module_checkout.model

enum class SplitOrderType {
    none,
    AA,
    seat,
    dish,
    bill,
}
