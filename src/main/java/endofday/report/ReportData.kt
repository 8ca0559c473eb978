package endofday.report

import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayLabel
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayValueTone

/**
 * A shift's end-of-day report as EndOfDayReportBuilder builds it: the three headline figures
 * (gross receipts, expected cash, tips) and the sections shown under them.
 */
data class ReportData(
    val summary: List<ReportEntry>,
    val sections: List<ReportSection>,
)

/** One headline figure: its label and its amount without the currency symbol. */
data class ReportEntry(
    val label: EndOfDayLabel,
    val value: String,
)

/** One section of the report (sales, payments, cash drawer, ...) and its rows. */
data class ReportSection(
    val label: EndOfDayLabel,
    val items: List<ReportLineItem>,
    /** The staff section's rows are indented. */
    val hasPadding: Boolean = false,
)

/**
 * One row: its label (null for a payment method or order type the report does not name, which
 * [subLabel] then shows), the quantity and total as shown, whether it is a highlighted (total)
 * row, how its value is coloured, and the numbers behind it (empty for a "-" placeholder row).
 */
data class ReportLineItem(
    val label: EndOfDayLabel? = null,
    val subLabel: String? = null,
    val qty: String = "",
    val total: String = "-",
    val highlight: Boolean = false,
    val valueTone: EndOfDayValueTone? = null,
    val values: List<Double> = emptyList(),
)
