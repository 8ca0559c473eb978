package com.fensaren.data.report.model

/**
 * A V4 report as the web page hands it over for printing: title, store name, date range and
 * its sections.
 */
data class ReportPrintDataV4Model(
    val title: String? = null,
    val storeName: String? = null,
    val dateRange: String? = null,
    val sections: List<ReportV4SectionModel>? = null,
)
