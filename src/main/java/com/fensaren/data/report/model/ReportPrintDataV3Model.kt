package com.fensaren.data.report.model

/**
 * The report data that the V3 report print templates print: the self-operated (in-store)
 * orders' reports and the third-party orders' report.
 */
data class ReportPrintDataV3Model(
    val self_operated_order_report: ReportV3SelfOperatedOrderReportModel? = null,
    val third_party_order_report: ReportV3ThirdPartyOrderReportModel? = null,
)
