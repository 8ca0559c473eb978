package com.fensaren.data.report.model

/**
 * The cash drawer report: pay-in and pay-out rows (name is the note key) and their totals.
 */
data class CashDrawerReportModel(
    val pay_in_list: List<ReportV3PrintListItemModel>? = null,
    val pay_in_total: Long? = null,
    val pay_out_list: List<ReportV3PrintListItemModel>? = null,
    val pay_out_total: Long? = null,
)
