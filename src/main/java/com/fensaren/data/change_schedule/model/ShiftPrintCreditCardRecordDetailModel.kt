/*
 * Holds one row of a credit card record, with the amount and tips kept as strings rather than
 * numbers.
 */
package com.fensaren.data.change_schedule.model

data class ShiftPrintCreditCardRecordDetailModel(
    val table_meal_num: String? = null,
    val amount: String? = null,
    val tips: String? = null,
)
