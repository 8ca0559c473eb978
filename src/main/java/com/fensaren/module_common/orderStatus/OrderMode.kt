package com.fensaren.module_common.orderStatus

/**
 * The status flow an order goes through, as the shop's order status flow setting names it for each
 * kind of order: SIMPLE (placed, then done), PRODUCTION (with kitchen production steps), PICKUP
 * (ready for pick-up) and DELIVERY (handed to a courier). OrderStrategyFactory maps each one to
 * the strategy that reads an order's status under it.
 */
enum class OrderMode(val code: String) {
    SIMPLE("simple"),
    PRODUCTION("production"),
    PICKUP("pickup"),
    DELIVERY("delivery");

    companion object {
        /** The mode of [code], matched without regard to case; a missing or unknown code is SIMPLE. */
        fun fromCode(code: String?): OrderMode =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: SIMPLE
    }
}
