/*
 * Mutable holder for one discount's name, amount and quantity, defaulting to an empty name and
 * zero counts.
 */
package com.fensaren.data.change_schedule.model

data class ShiftOrderDiscountStatistics(
    var name: String? = "",
    var amount: Long? = 0,
    var quantity: Int? = 0
)
