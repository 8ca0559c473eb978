/*
 * Per-operator tip items with gratuity and total amounts as Longs; all fields are nullable but
 * have no defaults.
 */
package com.fensaren.data.change_schedule.model

data class ShiftEmployeeCreditCardTipsModel(
    val items: List<ShiftEmployeeCreditCardTipsItem>?,
    val gratuity_amount: Long?,
    val total_amount: Long?,
)
