/*
 * One operator's credit-card tip amount as a Long; there are no defaults, so every field must be
 * passed.
 */
package com.fensaren.data.change_schedule.model

data class ShiftEmployeeCreditCardTipsItem(
    val operator_id: String?,
    val operator_name: String?, val amount: Long?,
)
