/*
 * Formats one four-column receipt row as a single padded text line and appends it to the caller's
 * model list. Each column is padded to its own width and followed by a " |" mark, except the last
 * column. Total rows are padded at the end, and other rows are padded at the start.
 */
package app.printer.shift

import android.util.Log

import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print3.PrintLineBuilder
import app.print3.PrinterHelper

import com.fensaren.export_db.entity.PrinterEntity

fun printRow(
    models: MutableList<CommonPrintModel>,
    mealNumber: String,
    amount: String,
    tips: String,
    total: String,
    suffix: String = "",
    mealNumberWidth: Int = 7,
    amountWidth: Int = 11,
    tipsWidth: Int = 15,
    totalWidth: Int = 11,
    bold: Boolean = false,
    indent: Int = 0,
    spacing: Int = 0,
    deviceSn: String,
    printEntity: PrinterEntity? = null,
    isTotal: Boolean = false,
) {
    // A printer entity whose print_width is 0 adds no row. A null entity always adds one.
    if (printEntity == null || printEntity.print_width != 0) {
        val row = StringBuilder().apply {
            // isTotal only chooses the padding side. The widths and separator marks are the same
            // in both branches.
            if (isTotal) {
                // left aligned
                append(PrinterHelper.instance.padEndWithMark(mealNumber, mealNumberWidth, " |"))
                append(PrinterHelper.instance.padEndWithMark(amount, amountWidth, " |"))
                append(PrinterHelper.instance.padEndWithMark(tips, tipsWidth, " |"))
                append(PrinterHelper.instance.padEndWithMark(total, totalWidth, ""))
            } else {
                // right aligned
                append(PrinterHelper.instance.padStartWithMark(mealNumber, mealNumberWidth, " |"))
                append(PrinterHelper.instance.padStartWithMark(amount, amountWidth, " |"))
                append(PrinterHelper.instance.padStartWithMark(tips, tipsWidth, " |"))
                append(PrinterHelper.instance.padStartWithMark(total, totalWidth, ""))
            }


        }
        // The finished row is written to standard output and to the debug log before it is added
        // to the list.
        println(row)
        Log.d("row.toString()","row.toString() ${row}")

        // The spacing parameter is passed as the line's size, and bold and indent are passed
        // through unchanged.
        PrintLineBuilder.addTextLine(
            models,
            row.toString(),
            bold = bold,
            indent = indent,
            size = spacing,
        )
    }


}
