/*
 * One employee's share of a credit-card tips settlement, with the amount held as a string.
 */
package com.fensaren.data.change_schedule.model

data class ShiftCreditCardTipsSettlementDetailModel(
    val amount: String? = null,
    val employee_name: String? = null,
)
