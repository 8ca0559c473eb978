/*
 * Lays out one food-order label in TSPL on a fixed-width text grid. formatRow and wrapText measure
 * text with displayWidth to right-align a second field and to break long text into lines.
 * printTicket sets up the label and draws rows while the shared textX/textY cursor moves down
 * through advanceY. It then prints one copy, runs the callback and feeds. The cursor lives on the
 * object, so concurrent printTicket calls would share it.
 */
package app.printer.tag2

import app.format.TimezoneDateManager
import com.fensaren.project_common.new_printer.model.DalneLorDataModel
import io.TsplPrinter

object ReceiptFormatter {
    /**
     * Matches one character in U+4E00 to U+9FA5 only; CJK punctuation and full-width forms fall
     * outside and count as width 1.
     */
    private val chineseCharRegex = "[\u4e00-\u9fa5]".toRegex()

    // 定义左右两侧的文字
    fun formatRow(leftText: String, rightText: String,rowMaxCharLength: Int = 28): String {
        // 计算左侧文字实际显示宽度
        val leftWidth = displayWidth(leftText)
        // 计算右侧文字实际显示宽度
        val rightWidth = displayWidth(rightText)
        // 计算可用空格数量
        val availableSpaces = rowMaxCharLength - leftWidth - rightWidth
        // 创建包含左右文字和空格的字符串
        val result = StringBuilder()
        // Example at the default 28: left width 10 and right width 4 leave 14 spaces. If the two
        // widths exceed the row, the range is empty and the row comes out wider than the limit.
        result.append(leftText)
        // 添加空格
        for (i in 0 until availableSpaces) {
            result.append(" ")
        }
        // 添加右侧文字
        result.append(rightText)
        return result.toString()
    }


    var textX: Int = 22
    var textY: Int = 40
    val spacing: Int = 8
    /**
     * Moves down by the line height plus 8 dots: from 40, advanceY(24) gives 72, then advanceY(48)
     * gives 128.
     */
    fun advanceY(size: Int) {
        textY += size + spacing
    }
    fun resetY() {
        textY = 40
    }
    // 计算字符串实际显示宽度
    fun displayWidth(text: String): Int {
        var width = 0
        for (char in text) {
            // 中文字符占2个单位宽度
            width += if (chineseCharRegex.matches(char.toString())) 2 else 1
        }
        return width
    }
    /**
     * Text that fits comes back as one untrimmed line. Otherwise characters are added while the
     * line stays within the limit, and the first one that would overflow starts the next line.
     * Example at 28: 30 ASCII characters give lines of 28 and 2, and a CJK character arriving at
     * width 27 moves down because 27 + 2 > 28.
     */
    fun wrapText(srcText: String,rowMaxCharLength: Int = 28): List<String> {
        val lineAndTextList = mutableListOf<String>()
        val displayWidth = displayWidth(srcText)
        if (displayWidth > rowMaxCharLength) {
            var  lineTextArray = StringBuilder()
            srcText.forEachIndexed forEachText@{ index, char ->
                if (displayWidth(lineTextArray.toString()) + displayWidth(char.toString()) <= rowMaxCharLength) {
                    lineTextArray.append(char.toString())
                    // The last character has to flush the line itself, since nothing runs after
                    // the loop.
                    if (index == srcText.lastIndex) {
                        lineAndTextList.add(lineTextArray.toString().trim())
                    }
                } else {
                    lineAndTextList.add(lineTextArray.toString().trim())
                    lineTextArray.clear()
                    lineTextArray.append(char)
                    if (index == srcText.lastIndex) {
                        lineAndTextList.add(lineTextArray.toString().trim())
                    }
                }
            }
        } else {
            return listOf(srcText)
        }
        return lineAndTextList
    }
    // 渲染打印内容
    fun printTicket(tsplPrinter: TsplPrinter,data: DalneLorDataModel, callback: ((DalneLorDataModel) -> Unit)?) {
       // printWidth 0 selects a 50 x 30 label with 28-column rows; any other value selects 40 x 60
       // with 23 columns and larger steps.
       if (data.printWidth == 0) {
           tsplPrinter.size(width = 50.0, height = 30.0)
           tsplPrinter.gap(gap =2.0, offset = 0.0)
           tsplPrinter.reference(reference = 0.0)
           tsplPrinter.speed(speed = 5.0)
           tsplPrinter.density(density = 1)
           tsplPrinter.direction(mode = 0, n = 0)
           // The setup commands come before CLS, which clears the image buffer ahead of drawing.
           tsplPrinter.cls()

           // Needed because textY keeps its value from the previous ticket.
           resetY()
           // 第一部分
           tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = formatRow("${data.pickUpCode} ${data.dishNo}/${data.dishQuantity}", data.orderType))
           advanceY(24)
           val wrapTextList = wrapText(data.dishName)
           for (text in wrapTextList) {
               // Double height (yMul 2) is why dish lines step 48 dots against 24 for
               // single-height rows.
               tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 2, text = text)
               advanceY(48)
           }
           // 第二部份
           if (!data.spec.isBlank()) {
               val wrapSpecList = wrapText(data.spec)
               for (text in wrapSpecList) {
                   tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = text)
                   advanceY(24)
               }
           }
           // 第三部份
           tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = formatRow(data.amount, TimezoneDateManager.formatMillis(data.orderTime,"MM-dd HH:mm")))
           tsplPrinter.print(quantity = 1)
           // The callback runs after the print command and before the feed, which happens only for
           // a positive galraVex.
           callback?.invoke(data)
           if (data.galraVex > 0) {
               tsplPrinter.feed(distance = data.galraVex)
           }
       } else {
           // 40 60
           tsplPrinter.size(width = 40.0, height = 60.0)
           tsplPrinter.gap(gap =2.0, offset = 0.0)
           tsplPrinter.reference(reference = 0.0)
           tsplPrinter.speed(speed = 5.0)
           tsplPrinter.density(density = 1)
           tsplPrinter.direction(mode = 0, n = 0)
           tsplPrinter.cls()
           resetY()
           // 第一部分
           if (!data.qrCode.isBlank()) {
               tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 2, text = "${data.pickUpCode}")
               tsplPrinter.qrCode(
                   x = 230,
                   y = textY,
                   rotation = 3,
                   size = 0,
                   qrCode = data.qrCode,
                   )


               advanceY(54)
           } else {
               val wrapPickUpCode = formatRow(data.pickUpCode, data.orderType, 23)
               tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 2, text = wrapPickUpCode)

               advanceY(54)
           }
           tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = "${data.dishNo}/${data.dishQuantity}")
           advanceY(30)
           val wrapTextList = wrapText(data.dishName,23)
           for (text in wrapTextList) {
               tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 2, text = text)
               advanceY(54)
           }
           // 第二部份
           if (!data.spec.isBlank()) {
               val wrapSpecList = wrapText(data.spec,23)
               for (text in wrapSpecList) {
                   tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = text)
                   advanceY(30)
               }
           }
           // 第三部份
           tsplPrinter.text(x = textX, y = textY, font = "TSS24.BF2", rotation = 0, xMul = 1, yMul = 1, text = formatRow(data.amount, TimezoneDateManager.formatMillis(data.orderTime,"MM-dd HH:mm"),23))
           tsplPrinter.print(quantity = 1)
           callback?.invoke(data)
           if (data.galraVex > 0) {
               tsplPrinter.feed(distance = data.galraVex)
           }
       }

    }
}
