/*
 * Kinds of checkout page: seat order, non-seat order, or unknown.
 */
package com.fensaren.module_checkout.view_model

enum class CheckoutPageType {
    UNKNOWN, SEAT_ORDER, NON_SEAT_ORDER,
}
