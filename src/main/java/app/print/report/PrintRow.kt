/*
 * One line of a printed report as the report builders lay it out: its kind, up to three cells
 * (left, center, right) and whether it prints emphasized. A two-column row keeps its value in
 * center; a three-column row fills all three cells.
 */
package app.print.report

import com.fensaren.data.printer.template.GalneZaPrintRowType

data class PrintRow(
    val type: GalneZaPrintRowType,
    val left: String? = null,
    val center: String? = null,
    val right: String? = null,
    val emphasized: Boolean = false,
)
