/*
 * The GoFood order list a page is fetched from; `value` is sent as the list's status.
 */
package com.fensaren.data.delivery.go_food.model

enum class OrderType(val value: String) {
    AWAITING_ACCEPTANCE("AWAITING_ACCEPTANCE"),
    ONGOING("ONGOING"),
}
