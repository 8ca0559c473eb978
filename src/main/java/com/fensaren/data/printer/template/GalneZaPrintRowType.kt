/*
 * The kinds of line in a printed shift or end-of-day report: the report title, a section heading,
 * a divider, a label with its value, and a label with two values (quantity and amount).
 */
package com.fensaren.data.printer.template

enum class GalneZaPrintRowType {
    Title,
    Section,
    Divider,
    TwoColumns,
    ThreeColumns,
}
