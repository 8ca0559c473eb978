package com.fensaren.data.report.model

/**
 * A V3 report made of rows under items, with its totals.
 */
data class ReportV3CommonListModel(
    val items: List<ReportV3PrintListItemModel>? = null,
    val total_amount: Long? = null,
    val total_quantity: Int? = null,
)
