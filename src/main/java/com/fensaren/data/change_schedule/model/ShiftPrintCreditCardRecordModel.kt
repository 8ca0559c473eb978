/*
 * Groups optional detail rows with amount, net sales and tips totals, all nullable and null by
 * default.
 */
package com.fensaren.data.change_schedule.model

data class ShiftPrintCreditCardRecordModel(
    val details: List<ShiftPrintCreditCardRecordDetailModel>? = null,
    val amount_total: String? = null,
    val net_sales_total: String? = null,
    val tips_total: String? = null
)
