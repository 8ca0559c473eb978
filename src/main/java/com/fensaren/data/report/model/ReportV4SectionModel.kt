package com.fensaren.data.report.model

/**
 * One section of a V4 report. A "list" section's rows are objects (label, value, strong); a
 * "table" section's rows are arrays of cell texts under columns, with an optional summaryRow.
 */
data class ReportV4SectionModel(
    val type: String? = null,
    val title: String? = null,
    val columns: List<String>? = null,
    val rows: List<Any?>? = null,
    val summaryRow: List<String>? = null,
) {
    /**
     * The rows of a list section; rows that are not objects are skipped.
     */
    fun listRows(): List<ReportV4ListRowModel> = rows.orEmpty().filterIsInstance<Map<*, *>>().map {
        ReportV4ListRowModel(
            label = it["label"]?.toString(),
            value = it["value"]?.toString(),
            strong = it["strong"] as? Boolean
        )
    }

    /**
     * The rows of a table section; rows that are not arrays are skipped.
     */
    fun tableRows(): List<List<String>> = rows.orEmpty().filterIsInstance<List<*>>().map { row ->
        row.map { it?.toString().orEmpty() }
    }
}

/**
 * A label/value row of a list section, printed bold when strong is true.
 */
data class ReportV4ListRowModel(
    val label: String? = null,
    val value: String? = null,
    val strong: Boolean? = null,
)
