package com.fensaren.data.report.model

/**
 * The tips report: cash, non-cash, online tips and gratuity, and their total.
 */
data class ReportV3TipsReportModel(
    val cash_tips: Long? = null,
    val non_cash: Long? = null,
    val online_tips_total: Long? = null,
    val gratuity: Long? = null,
    val tips_total: Long? = null,
)
