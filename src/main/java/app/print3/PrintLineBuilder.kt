package app.print3

import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory
import com.fensaren.data.printer.common_template.CommonPrintType

/**
 * 报表打印行构建工具，封装 PrintLineFactory 高频调用（空行/分割线/单行文本/双列行/三列行）。
 */
object PrintLineBuilder {

    /**
     * 添加空行
     *
     * @param models 待更新的打印行列表
     * @param count 追加空行数量，默认 1 行
     */
    fun addBlankLines(models: MutableList<CommonPrintModel>, count: Int = 1) {
        // 复用 PrintLineFactory 的 createBlankLines
        models.addAll(PrintLineFactory.createBlankLines(count))
    }

    /**
     * 添加分割线
     *
     * @param models 待更新的打印行列表
     */
    fun addSeparatorLine(models: MutableList<CommonPrintModel>) {
        // The separator is a fixed nine-dash string centred at size 1. It does not scale with
        // printer width.
        models.add(CommonPrintModel(content = "---------", scaleWidth = 1, align = "center"))
    }

    /**
     * 添加普通文本行
     *
     * 适用于标题、结论、分组说明等单行文本的快速插入。
     *
     * @param models 待更新的打印行列表
     * @param contentText 行内容文本
     * @param align 对齐方式，默认居左；可传入 "left" / "center" / "right"
     * @param type 打印行类型，默认 CommonPrintType.Test
     * @param size 字号，默认 1
     * @param indent 缩进层级，默认 0
     * @param bold 是否加粗，便于强调分组标题
     */
    fun addTextLine(
        models: MutableList<CommonPrintModel>,
        contentText: String,
        align: String = "left",
        type: CommonPrintType = CommonPrintType.Test,
        size: Int = 1,
        indent: Int = 0,
        bold: Boolean = false
    ) {
        // Lines are appended at the end of models, so call order is print order. The defaults give
        // a left-aligned, size-1 line of type CommonPrintType.Test.
        models.add(
            CommonPrintModel(
                type = type,
                content = contentText,
                indentNumber = indent,
                scaleWidth = size,
                align = align,
                bold = bold
            )
        )
    }

    /**
     * 添加双列行
     *
     * 用于统计数据中常见的 "名称 -> 金额" 结构。
     *
     * @param models 待更新的打印行列表
     * @param leftContentText 左侧文本
     * @param leftAlign 左侧对齐方式，默认左对齐（null 同默认）
     * @param rightContentText 右侧文本
     * @param rightAlign 右侧对齐方式，默认右对齐（null 同默认）
     * @param leftSize 左侧列字号，默认 0
     * @param rightSize 右侧列字号，默认 0
     * @param type 打印行类型，默认 CommonPrintType.Tests
     */
    fun addTwoColumnRow(
        models: MutableList<CommonPrintModel>,
        leftContentText: String,
        leftAlign: String? = "left",
        rightContentText: String,
        rightAlign: String? = "right",
        leftSize: Int = 0,
        rightSize: Int = 0,
        type: CommonPrintType = CommonPrintType.Tests
    ) {
        // 左右两列作为子行放入 columns
        val columns = mutableListOf(
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = leftContentText,
                scaleWidth = leftSize,
                align = leftAlign ?: "left"
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = rightContentText,
                scaleWidth = rightSize,
                align = rightAlign ?: "right"
            )
        )
        // The parent row carries only the type and the columns. Text, size and alignment live in
        // the child lines, which always use CommonPrintType.Test. Column size defaults to 0,
        // unlike the 1 used by addTextLine.
        models.add(
            CommonPrintModel(
                type = type,
                models = columns
            )
        )
    }

    /**
     * 添加三列行
     *
     * 在双列基础上再增加一列，适用于“名称-数量-金额”这类结构。
     *
     * @param models 待更新的打印行列表
     * @param leftContentText 左列文本
     * @param leftAlign 左列对齐方式
     * @param rightContentText 右列文本
     * @param rightAlign 右列对齐方式
     * @param middleContentText 中间列文本
     * @param middleAlign 中间列对齐方式，默认居中
     * @param leftSize 左列字号
     * @param middleSize 中间列字号
     * @param rightSize 右列字号
     * @param type 打印行类型
     */
    fun addThreeColumnRow(
        models: MutableList<CommonPrintModel>,
        leftContentText: String,
        leftAlign: String? = "left",
        rightContentText: String,
        rightAlign: String? = "right",
        middleContentText: String,
        middleAlign: String? = "center",
        leftSize: Int = 0,
        middleSize: Int = 0,
        rightSize: Int = 0,
        type: CommonPrintType = CommonPrintType.Tests
    ) {
        // 构建左中右三列结构
        val columns = mutableListOf(
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = leftContentText,
                scaleWidth = leftSize,
                align = leftAlign ?: "left"
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = middleContentText,
                scaleWidth = middleSize,
                align = middleAlign ?: "center"
            ),
            CommonPrintModel(
                type = CommonPrintType.Test,
                content = rightContentText,
                scaleWidth = rightSize,
                align = rightAlign ?: "right"
            )
        )
        // Children are ordered left, middle, right, although the parameters list the right column
        // before the middle one. Use named arguments so the columns are not swapped.
        models.add(
            CommonPrintModel(
                type = type,
                models = columns
            )
        )
    }
}
