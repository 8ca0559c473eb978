package com.fensaren.data.report.model

/**
 * A V3 summary report (order types, order sources) made of rows under list, with its totals.
 */
data class ReportV3CommonSummaryModel(
    val list: List<ReportV3PrintListItemModel>? = null,
    val total_amount: Long? = null,
    val total_quantity: Int? = null,
)
