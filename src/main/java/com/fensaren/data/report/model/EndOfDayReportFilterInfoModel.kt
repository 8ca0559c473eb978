/*
 * Pairs an integer field id with a filter function string, both defaulted.
 */
package com.fensaren.data.report.model

data class EndOfDayReportFilterInfoModel(
    val field_id: Int = 0,
    val filter_func: String = ""
)
