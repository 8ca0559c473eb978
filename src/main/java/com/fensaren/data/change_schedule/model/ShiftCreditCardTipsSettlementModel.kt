/*
 * Tips settlement summary of per-employee details plus total paid, both nullable, with amounts
 * held as strings.
 */
package com.fensaren.data.change_schedule.model

data class ShiftCreditCardTipsSettlementModel(
    val details: List<ShiftCreditCardTipsSettlementDetailModel>? = null,
    val total_paid: String? = null,
)
