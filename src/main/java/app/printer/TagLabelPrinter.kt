/*
 * Lays out a food order tag for a TSPL label printer in one of two ways. The tag holds the pickup
 * code, dish number and quantity, dish name, spec, amount and order time. printText sends text
 * commands positioned by the shared textY cursor, which resetY rewinds and advanceY moves down;
 * wrapText, justifyPair and displayWidth handle line breaking and column padding. printBitmap
 * instead draws everything into a Bitmap through renderLabel and sends it as one image. In both
 * paths a printWidth of 0 selects a 50x30 mm label and any other value a 40x60 mm label, and the
 * outcome is reported through onSuccess or onFailure.
 */
package app.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import androidx.core.graphics.withTranslation
import com.blankj.utilcode.util.LogUtils
import com.fensaren.project_common.new_printer.model.DalneLorDataModel
import app.printer.NoArgAction
import app.printer.MathUtils
import app.format.TimezoneDateManager
import io.TsplPrinter
import java.util.Locale

/**
 * TSPL 标签打印机工具类
 */
object TagLabelPrinter {

    /**
     * Vertical cursor in printer dots, shared across calls; printText calls resetY first so each
     * label starts at 40 rather than where the previous one ended.
     */
    private var textY = 40
    /**
     * Fixed left x, in dots, for every text command.
     */
    private var textX = 22
    /**
     * Used by displayWidth; characters matching this range count as two columns.
     */
    private val chineseCharRegex = Regex("[\u4e00-\u9fa5]")

    /**
     * 渲染完整标签到 Bitmap，供 TSPL 位图模式使用。
     */
    fun renderLabel(
        data: DalneLorDataModel,
        printWidth: Int,
        dpi: Int = 203,
        scale: Float = 2f
    ): Bitmap {
        // Converts millimetres to pixels: 50 mm at 203 dpi gives 50 / 25.4 * 203 ≈ 399.6,
        // truncated to 399, and 40 mm gives 319. Labels narrower than 45 mm take the stacked
        // layout below.
        val widthPx = (printWidth / 25.4f * dpi).toInt()
        val isSmall = printWidth < 45
        val hasQr = data.qrCode.isNotEmpty()
        val layoutMargin = 10f * scale
        val lineGap = 8f * scale
        val qr2D = 60f * scale
        // At scale 2 the margin is 20, the line gap 16 and the QR side 120, so a 399 px label has
        // 359 px of content width.
        val contentWidth = widthPx - layoutMargin * 2

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            isSubpixelText = true
        }
        // The 2500 px height is only a scratch canvas; the result is cropped to the height
        // actually used at the end.
        val bitmap = Bitmap.createBitmap(widthPx, 2500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        var y = layoutMargin
        paint.textSize = 12f * scale * 1f
        paint.isFakeBoldText = false
        y += paint.textSize
        // 文本左边距：外边距加一个正文字号
        val textLeft = layoutMargin + paint.textSize
        canvas.drawText(data.pickUpCode, textLeft, y, paint)

        // The top-right corner holds either the QR code or, when there is none, the order type
        // right-aligned on the pickup-code baseline. Alignment is reset to LEFT because the later
        // drawText calls assume it.
        if (hasQr) {
            LabelPrinter.createQrCodeBitmap(data.qrCode, qr2D.toInt())?.let {
                canvas.drawBitmap(it, widthPx - layoutMargin - qr2D, layoutMargin, null)
            }
        } else {
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(data.orderType, widthPx - layoutMargin, y, paint)
            paint.textAlign = Paint.Align.LEFT
        }

        // With a QR code or a narrow label, the dish count gets its own line under the pickup
        // code. MathUtils.floatAtLeast is given the QR's bottom edge (120 + 20 = 140 at scale 2)
        // when a QR is present, and 0 otherwise.
        if (hasQr || isSmall) {
            y += paint.textSize + lineGap
            canvas.drawText("${data.dishNo}/${data.dishQuantity}", textLeft, y, paint)
            y = MathUtils.floatAtLeast(y + paint.textSize, if (hasQr) qr2D + layoutMargin else 0f)
        } else {
            // On a wide label without a QR, the dish count shares the pickup-code baseline at x =
            // 20 + 120 = 140.
            canvas.drawText("${data.dishNo}/${data.dishQuantity}", layoutMargin + qr2D, y, paint)
            y += paint.textSize
        }

        y += lineGap
        paint.textSize = 24f * scale * 1f
        // The dish name is drawn at double size but half horizontal scale, so its glyphs are tall
        // and narrow.
        paint.textScaleX = 0.5f

        val rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // In both directions the width excludes the left text inset: 399 - 44 - 20 = 335 instead
        // of 359.
        val textWidth = (if (rtl) widthPx - textLeft - layoutMargin else contentWidth - (textLeft - layoutMargin)).toInt()
        // A blank name becomes a single space so the layout still has one line of height.
        val displayText = data.dishName.takeIf { it.isNotBlank() } ?: " "
        val layout = LabelPrinter.createStaticLayout(displayText, paint, textWidth)
        // fontMetrics.top is negative, so this shifts the layout up toward the previous line; y
        // then advances by the same offset plus the layout height.
        val top = paint.fontMetrics.top + 20f
        canvas.withTranslation(textLeft, y + top) { layout.draw(this) }
        y += top + layout.height + lineGap

        paint.textSize = 12f * scale * 1f
        paint.textScaleX = 1f
        // The spec block is skipped entirely when blank, so no gap is added for it.
        if (data.spec.isNotBlank()) {
            val spec = data.spec.takeIf { it.isNotBlank() } ?: " "
            val specLayout = LabelPrinter.createStaticLayout(spec, paint, textWidth)
            val specTop = paint.fontMetrics.top + 10f
            canvas.withTranslation(textLeft, y + specTop) { specLayout.draw(this) }
            y += specLayout.height + lineGap
        }

        // The amount on the left and the date on the right share the same baseline y.
        canvas.drawText(data.amount, textLeft, y, paint)
        val dateStr = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(dateStr, widthPx - layoutMargin, y, paint)
        paint.textAlign = Paint.Align.LEFT

        // Keeps the rows down to y plus a bottom margin of textLeft, passed through
        // MathUtils.intAtLeast with 1. The 2500-row source is then recycled and only the crop is
        // returned.
        val cropped = Bitmap.createBitmap(bitmap, 0, 0, widthPx, MathUtils.intAtLeast((y + textLeft).toInt(), 1))
        if (!bitmap.isRecycled) bitmap.recycle()
        return cropped
    }

    /**
     * 两端对齐文本排版
     * 此方法将左侧文本和右侧文本按一定规则对齐
     *
     * @param leftText 左侧文本内容
     * @param rightText 右侧文本内容
     * @param lineWidth 行宽度，默认28个字符（考虑到中文字符宽度为2）
     * @return 排版后的整行文本
     */
    fun justifyPair(leftText: String, rightText: String, lineWidth: Int = 28): String {
        // Example with lineWidth 28: left "A12 3/5" (7 columns) and right "Dine" (4 columns) leave
        // 17, so 17 spaces are appended and the line spans 28 columns. When the pair is already
        // wider than lineWidth, no space is added and the two texts touch.
        val builder = StringBuilder(leftText)
        // 计算左右文本之间应该填充的空格数，考虑中英文混合的字符宽度
        val spacesNeeded = lineWidth - displayWidth(leftText) - displayWidth(rightText)
        // 如果空间足够，则添加空格，直到右侧文本能够紧贴其前的空格
        if (spacesNeeded >= 0) {
            repeat(spacesNeeded) { builder.append(" ") }
        }
        builder.append(rightText) // 添加右侧文本
        return builder.toString()
    }

    /**
     * Y 坐标递进
     * 每次递增时更新当前行高偏移量 [textY]，另加 8 点行距
     *
     * @param step y 轴递增距离（单位：点数）
     */
    fun advanceY(step: Int) {
        // Example: advanceY(24) from the start value 40 moves textY to 72.
        textY += step + 8
    }

    /**
     * 计算文本显示宽度
     * 因为中文字符宽度为2，英文字符宽度为1
     */
    fun displayWidth(text: String): Int {
        // Example: two characters matching chineseCharRegex followed by "x2" give 2 + 2 + 1 + 1 =
        // 6. Each Char is matched on its own, so a surrogate pair counts as 1 + 1.
        var width = 0
        for (ch in text) {
            // 如果是中文字符，宽度为2；否则宽度为1
            width += if (ch.toString().matches(chineseCharRegex)) 2 else 1
        }
        return width
    }

    /**
     * 自动换行逻辑（考虑中英文字符显示宽度）
     * 中文字符显示宽度为 2，英文字符显示宽度为 1。
     *
     * @param text 原始字符串内容
     * @return 换行后的字符串列表
     */
    fun wrapText(text: String, lineWidth: Int = 28): List<String> {
        // Text that fits is returned unchanged as one element, so "" yields [""]. Longer text is
        // cut greedily per character, not at word boundaries, and each emitted line is trimmed.
        // Example with lineWidth 4 and "abcdef": adding "e" would reach width 5, so "abcd" is
        // emitted and a new line starts at "e"; "f" is the last character and flushes "ef".
        val lines = mutableListOf<String>()
        // 若文本过长，则进行换行处理
        if (displayWidth(text) > lineWidth) {
            val builder = StringBuilder() // 用于构建当前行
            var currentWidth = 0 // 当前行的宽度

            // 遍历原始文本中的每个字符
            for ((index, char) in text.withIndex()) {
                // 当前字符的显示宽度，中文为2，其他为1
                val charWidth = displayWidth(char.toString())

                // 如果将当前字符加入后仍未超过行宽
                if (currentWidth + charWidth <= lineWidth) {
                    builder.append(char.toString())
                    currentWidth += charWidth
                    // 如果是最后一个字符，确保其被加入
                    if (index == text.lastIndex) {
                        // The last-index checks are the only place the final partial line is
                        // added, since nothing flushes the builder after the loop.
                        lines.add(builder.toString().trim())
                    }
                } else {
                    // 超出行宽，记录当前行并重新开始下一行
                    lines.add(builder.toString().trim())
                    builder.clear()
                    // The overflowing character opens the new line, so its width becomes the
                    // starting width.
                    currentWidth = charWidth
                    builder.append(char)

                    // 如果遍历到最后一个字符，也需要额外处理一次
                    if (index == text.lastIndex) {
                        lines.add(builder.toString().trim())
                    }
                }
            }
        } else {
            // 若文本本身较短，直接作为一行输出
            lines.add(text)
        }
        return lines
    }

    /**
     * 以 TSPL 文本指令打印标签
     */
    fun printText(printer: TsplPrinter, data: DalneLorDataModel, onSuccess: NoArgAction?, onFailure: NoArgAction?) {
        // Any exception from formatting or a printer call is passed to LogUtils.e with a tag and then
        // onFailure runs; onSuccess is skipped if the exception came before it.
        try {
            // 重置y坐标
            resetY()
            // printWidth 0 selects the 50x30 mm layout with 28-column padding and wrapping; every
            // other value falls through to the 40x60 mm layout with 23 columns.
            if (data.printWidth == 0) {
                val printWidth = 50.0
                val printHeight = 30.0
                // 设置打印大小
                printer.setSize(printWidth, printHeight)
                printer.setGap(2.0, 0.0)
                printer.setOffset(0.0)
                printer.setSpeed(5.0)
                // 0|1 标签打印时取纸的设置（仅对标签纸）
                printer.setTear(1)
                printer.setReference(0, 0)
                // 清空缓冲区
                printer.clearBuffer()
                // 取货码 + 序号 + 类型
                if (true) {
                    val pickupCode = "${data.pickUpCode} ${data.dishNo}/${data.dishQuantity}"
                    val pickupCodeType = justifyPair(pickupCode, data.orderType, 28)
                    // In the TSPL TEXT command the two numbers after rotation are the horizontal
                    // and vertical multipliers. A 1,1 row here advances 24 dots and a 1,2
                    // double-height row advances 48, each plus advanceY's extra 8.
                    printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, pickupCodeType)
                    advanceY(24)
                }
                // 菜品名称, 多行显示.
                val dishNameLines = wrapText(data.dishName)
                for (line in dishNameLines) {
                    printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 2, line)
                    advanceY(48)
                }
                // 规格/属性, 多行显示.
                if (data.spec.isNotBlank()) {
                    val mainAttributesLines = wrapText(data.spec)
                    for (line in mainAttributesLines) {
                        printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, line)
                        advanceY(24)
                    }
                }
                // 价格and时间
                if (true) {
                    val orderTime = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
                    val amountTime = justifyPair(data.amount, orderTime, 28)
                    printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, amountTime)
                }
                // 打印数量
                printer.print(1)
                // In this branch onSuccess runs after print(1) and the optional feed; the
                // return keeps the 40x60 setup below from running.
                if (data.galraVex > 0) {
                    printer.feed(data.galraVex)
                }
                onSuccess?.invoke()
                return
            }
            val printWidth = 40.0
            val printHeight = 60.0
            // 设置打印大小
            printer.setSize(printWidth, printHeight)
            printer.setGap(2.0, 0.0)
            printer.setOffset(0.0)
            printer.setSpeed(5.0)
            // 0|1 标签打印时取纸的设置（仅对标签纸）
            printer.setTear(1)
            printer.setReference(0, 0)
            // 清空缓冲区
            printer.clearBuffer()

            // 打印二维码或取货码
            if (data.qrCode.isNotBlank()) {
                printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 2, data.pickUpCode)
                // The QR code is placed at x 230 on the same row as the double-height pickup code.
                // Without a QR, the order type is padded to the right within 23 columns instead.
                printer.drawQrCode(230, textY, 0x03, 0, data.qrCode)
            } else {
                val pickupCodeType = justifyPair(data.pickUpCode, data.orderType, 23)
                printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 2, pickupCodeType)
            }
            // The 40x60 layout advances 54 per double-height row and 30 per single row, versus 48
            // and 24 in the 50x30 branch.
            advanceY(54)
            // 序号/数量
            val dishInfo = "${data.dishNo}/${data.dishQuantity}"
            printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, dishInfo)
            advanceY(30)

            // 菜品名称, 多行显示.
            val dishNameLines = wrapText(data.dishName, 23)
            for (line in dishNameLines) {
                printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 2, line)
                advanceY(54)
            }
            // 规格/属性, 多行显示.
            if (data.spec.isNotBlank()) {
                val mainAttributesLines = wrapText(data.spec, 23)
                for (line in mainAttributesLines) {
                    printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, line)
                    advanceY(30)
                }
            }
            // 显示金额和时间
            if (true) {
                val orderTime = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
                val amountTime = justifyPair(data.amount, orderTime, 23)
                printer.drawText(textX, textY, "TSS24.BF2", 0, 1, 1, amountTime)
            }
            // 打印数量
            printer.print(1)
            // As in the other branch, onSuccess is invoked after feeding.
            // 走纸
            if (data.galraVex > 0) {
                printer.feed(data.galraVex)
            }
            onSuccess?.invoke()
        } catch (e: Exception) {
            LogUtils.e("tag printer", "TSPL 打印发生异常！", e)
            onFailure?.invoke()
        }
    }

    /**
     * 以 TSPL 位图方式打印标签
     */
    fun printBitmap(printer: TsplPrinter, data: DalneLorDataModel, onSuccess: NoArgAction?, onFailure: NoArgAction?) {
        try {
            // Uses the same size choice as printText. renderLabel receives this width in mm, so a
            // 40 mm label gets its narrow stacked layout and a 50 mm label the wide one.
            val printWidth = if (data.printWidth == 0) 50 else 40
            val printHeight = if (data.printWidth == 0) 30 else 60
            // 渲染标签位图
            val bitmap = renderLabel(data, printWidth, 203, 2f)
            // 设置打印大小
            printer.setSize(printWidth.toDouble(), printHeight.toDouble())
            printer.setGap(2.0, 0.0)
            printer.setOffset(0.0)
            printer.setSpeed(5.0)
            // 0|1 标签打印时取纸的设置（仅对标签纸）
            printer.setTear(0)
            printer.setReference(0, 0)
            // 清空缓冲区
            printer.clearBuffer()

            // The bitmap is placed at the origin with its own pixel width; its height is whatever
            // renderLabel cropped it to.
            printer.drawBitmap(0, 0, 0, bitmap.width, bitmap)
            // 打印数量
            printer.print(1)

            // 走纸
            if (data.galraVex > 0) {
                printer.feed(data.galraVex)
            }
            // 销毁图片
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            // Runs last, after print, feed and recycle, and only when none of them threw.
            onSuccess?.invoke()
        } catch (e: Exception) {
            LogUtils.e("tag printer bitmap", "TSPL 位图打印发生异常！", e)
            onFailure?.invoke()
        }
    }

    /**
     * 重置y坐标
     */
    fun resetY() {
        // Matches the initial value of textY.
        textY = 40
    }

    /**
     * 检测当前是否是阿拉伯语
     */
    fun isArabicLocale(): Boolean {
        // The language code is lowercased and prefix-matched; any exception yields false.
        return try {
            val lang = Locale.getDefault().language.lowercase()
            lang.startsWith("ar")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检测当前是否希伯来语
     */
    fun isHebrewLocale(): Boolean {
        return try {
            val lang = Locale.getDefault().language
            val lc = lang.lowercase()
            // Java may report Hebrew under the legacy code "iw", so both codes are accepted.
            lc.startsWith("iw") || lc.startsWith("he")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检测当前是否是高棉语
     */
    fun isKhmerLocale(): Boolean {
        return try {
            val lang = Locale.getDefault().language
            val lc = lang.lowercase()
            lc.startsWith("km")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检测当前是否是高棉语、希伯来语或阿拉伯语
     */
    fun isRtlLocale(): Boolean {
        // renderLabel does not use this; it asks TextUtils for the layout direction instead.
        return isKhmerLocale() || isHebrewLocale() || isArabicLocale()
    }
}
