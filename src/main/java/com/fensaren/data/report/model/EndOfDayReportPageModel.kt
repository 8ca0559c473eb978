/*
 * Describes one report page; every property except page_id is nullable, so readers must handle
 * absent summary, fields, records or filters.
 */
package com.fensaren.data.report.model

data class EndOfDayReportPageModel(
    val page_id: String = "",
    val page_name: String? = null,
    val summary: Map<String, Any>? = null,
    val fields: List<EndOfDayReportFieldModel>? = null,
    val records: List<Map<String, Any>>? = null,
    val filter_info: List<EndOfDayReportFilterInfoModel>? = null
)
