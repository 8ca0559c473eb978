package com.fensaren.data.report.model

/**
 * One row of a V3 report list: its name (channel, type, platform, staff, note …), amount and
 * quantity.
 */
data class ReportV3PrintListItemModel(
    val name: String? = null,
    val amount: Long? = null,
    val quantity: Int? = null,
)
