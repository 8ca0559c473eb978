package com.fensaren.data.report.model

/**
 * The report of the third-party (delivery platform) orders: one row per platform.
 */
data class ReportV3ThirdPartyOrderReportModel(
    val platform_summary: List<ReportV3PrintListItemModel>? = null,
)
