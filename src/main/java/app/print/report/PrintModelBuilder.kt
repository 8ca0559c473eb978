/*
 * Helpers that append CommonPrintModel entries to a caller-owned mutable list, building up a print
 * job one line at a time. Text lines, two- and three-column rows, a centered dash divider and
 * blank lines are added in call order, so list order is print order. A column row is a parent
 * model of the row type that wraps one child text model per cell, and every cell in a row shares
 * one bold flag.
 */
package app.print.report

import app.print.PrintLineFactory
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType

object PrintModelBuilder {
    /**
     * The defaults give a plain left-aligned line with width magnification 1 and height 0; callers
     * override only what differs, such as align = "center" and bold = true for a title.
     */
    fun addTextLine(
        models: MutableList<CommonPrintModel>,
        contentText: String,
        align: String = "left",
        type: CommonPrintType = CommonPrintType.Test,
        width: Int = 1,
        height: Int = 0,
        bold: Boolean = false
    ) {
        models.add(
            CommonPrintModel(
                type = type,
                content = contentText,
                scaleWidth = width,
                scaleHeight = height,
                align = align,
                bold = bold
            )
        )
    }

    /**
     * The parameters come in left, right, middle order, but the children are built left, middle,
     * right, so the middle cell prints between the other two. Each cell width defaults to 0 and is
     * passed straight through as that child's width magnification.
     */
    fun addThreeColumnRow(
        models: MutableList<CommonPrintModel>,
        leftContentText: String,
        leftAlign: String = "left",
        rightContentText: String,
        rightAlign: String = "right",
        middleContentText: String,
        middleAlign: String = "center",
        leftWidth: Int = 0,
        middleWidth: Int = 0,
        rightWidth: Int = 0,
        bold: Boolean = false,
        type: CommonPrintType = CommonPrintType.Tests
    ) {
        models.add(
            CommonPrintModel(
                type = type,
                models = mutableListOf(
                    CommonPrintModel(
                        type = CommonPrintType.Test,
                        content = leftContentText,
                        scaleWidth = leftWidth,
                        align = leftAlign,
                        bold = bold
                    ),
                    CommonPrintModel(
                        type = CommonPrintType.Test,
                        content = middleContentText,
                        scaleWidth = middleWidth,
                        align = middleAlign,
                        bold = bold
                    ),
                    CommonPrintModel(
                        type = CommonPrintType.Test,
                        content = rightContentText,
                        scaleWidth = rightWidth,
                        align = rightAlign,
                        bold = bold
                    ),
                )
            )
        )
    }

    /**
     * Same parent-and-children structure as the three-column row, with only a left and a right
     * cell. Both cells take the one bold value, so a row cannot mix bold and plain cells.
     */
    fun addTwoColumnRow(
        models: MutableList<CommonPrintModel>,
        leftContentText: String,
        leftAlign: String = "left",
        rightContentText: String,
        rightAlign: String = "right",
        leftWidth: Int = 0,
        rightWidth: Int = 0,
        bold: Boolean = false,
        type: CommonPrintType = CommonPrintType.Tests
    ) {
        models.add(
            CommonPrintModel(
                type = type,
                models = mutableListOf(
                    CommonPrintModel(
                        type = CommonPrintType.Test,
                        content = leftContentText,
                        scaleWidth = leftWidth,
                        align = leftAlign,
                        bold = bold
                    ),
                    CommonPrintModel(
                        type = CommonPrintType.Test,
                        content = rightContentText,
                        scaleWidth = rightWidth,
                        align = rightAlign,
                        bold = bold
                    )
                )
            )
        )
    }

    /**
     * Only the text, magnification 1 and center alignment are set; type and bold come from the
     * model's constructor defaults.
     */
    fun addDivider(models: MutableList<CommonPrintModel>) {
        models.add(
            CommonPrintModel(
                content = "---------",
                scaleWidth = 1,
                align = "center"
            )
        )
    }

    /**
     * Appends whatever blank-line models PrintLineFactory makes for the requested
     * count; the default asks for one.
     */
    fun addSpacing(models: MutableList<CommonPrintModel>, lines: Int = 1) {
        models.addAll(PrintLineFactory.createBlankLines(lines))
    }
}
