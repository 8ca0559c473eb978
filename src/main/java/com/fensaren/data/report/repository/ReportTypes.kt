package com.fensaren.data.report.repository

import com.fensaren.data.printer.template.NewReportTypes

/**
 * The report types a shop's reports are asked for: every type the report print templates know.
 */
object ReportTypes {
    val allTypes: List<String> = NewReportTypes.entries.map { it.name }
}
