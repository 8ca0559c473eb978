/*
 * Describes one printable entry of a shared print template: its kind, its text and formatting
 * flags such as alignment, bold, strike-through, scaling and red print. Entries can nest through
 * models, forming a tree.
 */
package com.fensaren.data.printer.common_template

/**
 * Fields declared val change only through copy(), while var fields can be edited in place.
 */
data class CommonPrintModel(
    val key: String = "",
    var type: CommonPrintType = CommonPrintType.Test,
    var content: String = "",
    var contentActualLength: Int = 0,
    val printMaxScale: Boolean = false,
    val scaleWidth: Int = 0,
    val scaleHeight: Int = 0,
    var align: String = "left",
    val bold: Boolean = false,
    val rowWeight: Int = 0,
    val strikeThrough: Boolean = false,
    val models: MutableList<CommonPrintModel> = ArrayList(),
    var arStr: String? = null,
    var leadingSpaces: String = "",
    var indentNumber: Int = 0,
    val graphPrintTextSize: Float = 24F,
    var graphContentTrim: Boolean = true,
    var graphContentNoWrap: Boolean = false,
    var printRed: Boolean = false,
)
