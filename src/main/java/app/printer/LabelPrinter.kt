/*
 * Draws a food-order label onto a bitmap and prints it through the printer SDK's PrinterDriver.
 * The label has a header with the pickup code and either a QR code or the order type, then the
 * dish count, a wrapped dish name, a wrapped spec and a bottom line with the amount and time.
 * printLabel applies the label size from mediaInfo to the settings, renders through
 * renderLabelBitmap, prints, and reports the outcome through callbacks. Drawing proceeds top to
 * bottom by advancing a running y position. The tall working canvas is then cropped to the height
 * actually used.
 */
package app.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.BidiFormatter
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint

import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.core.graphics.withTranslation

import com.blankj.utilcode.util.LogUtils
import com.obvovan.sdk.lmprinter.MediaInfo
import com.obvovan.sdk.lmprinter.PrintError
import com.obvovan.sdk.lmprinter.PrinterDriver
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.fensaren.project_common.new_printer.model.DalneLorDataModel

import app.format.TimezoneDateManager

import java.util.EnumMap

import kotlin.math.max

/**
 * 标签打印机操作工具类
 */
object LabelPrinter {

    /**
     * 将数据渲染为标签位图并通过打印驱动打印。
     *
     * @param driver 已成功建立连接的 PrinterDriver 实例。
     * @param mediaInfo 物理纸张信息（为 null 时按 62mm 宽度渲染，且不设置标签尺寸）。
     * @param printSettings 打印选项设定。
     * @param data 包含标签需要的所有文字和二维码信息的数据载体。
     * @param onPrintSuccess 打印成功回调。
     * @param onPrintFailure 打印失败回调。
     */
    fun printLabel(
        driver: PrinterDriver,
        mediaInfo: MediaInfo?,
        printSettings: PrintSettings,
        data: DalneLorDataModel,
        onPrintSuccess: (() -> Unit)?,
        onPrintFailure: (() -> Unit)?,
    ) {
        // Declared outside the try so the finally block can recycle it after printing or after a
        // failure.
        var renderedBitmap: Bitmap? = null
        try {
            // 提取标签宽度（毫米）
            val physicalLengthMm = mediaInfo?.width_mm ?: 62

            // 按打印设置类型下发标签尺寸
            when (printSettings) {
                is PTPrintSettings -> {
                    // The label size and auto-cut are set only when mediaInfo supplies a size for
                    // this settings type. Other settings types are left untouched.
                    mediaInfo?.ptLabelSize?.let {
                        printSettings.setLabelSize(it)
                        printSettings.setAutoCut(true)
                    }
                }
                is QLPrintSettings -> {
                    mediaInfo?.qlLabelSize?.let {
                        printSettings.setLabelSize(it)
                        printSettings.setAutoCut(true)
                    }
                }
            }

            // Renders the Bitmap from the DalneLorDataModel
            renderedBitmap = renderLabelBitmap(data, physicalLengthMm)

            // The bitmap is recycled in finally right after this returns, so printImage must have
            // finished using it by then.
            val error = driver.printImage(renderedBitmap, printSettings)

            // 无错误时视为成功
            if (error.code == PrintError.ErrorCode.NoError) {
                LogUtils.e("brother printer", "打印成功（纸张状态：${error.code}）")
                onPrintSuccess?.invoke()
            } else {
                // 其余错误码视为失败
                LogUtils.e("brother printer", "打印失败，错误码：${error.code}")
                onPrintFailure?.invoke()
            }

        } catch (e: Exception) {
            // Any exception during rendering or printing is reported through the failure callback
            // instead of propagating.
            LogUtils.e("brother printer", "打印发生致命崩溃！", e)
            onPrintFailure?.invoke()
        } finally {
            // 回收 Bitmap
            if (renderedBitmap != null && !renderedBitmap.isRecycled) {
                renderedBitmap.recycle()
            }
        }
    }

    /**
     * Wraps text to the given pixel width. unicodeWrap isolates the text's direction, and
     * FIRSTSTRONG_LTR takes the paragraph direction from the first strong character, defaulting to
     * left-to-right.
     */
    fun createStaticLayout(text: String, paint: TextPaint, width: Int): StaticLayout {
        val formattedText = BidiFormatter.getInstance().unicodeWrap(text)
        return StaticLayout.Builder.obtain(formattedText, 0, formattedText.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .build()
    }

    /**
     * 将 DalneLorDataModel 对象渲染为标签的位图 (Bitmap)
     */
    fun renderLabelBitmap(data: DalneLorDataModel, labelWidthMm: Int, printDpi: Int = 300, deviceDensity: Float  = 3f): Bitmap {
        // With the defaults, a 62 mm label gives 62/25.4*300 = 732 px wide.
        val imageWidthPx = (labelWidthMm / 25.4f * printDpi).toInt()
        val isSmallLabel = labelWidthMm < 45

        val hasQr = data.qrCode.isNotEmpty()
        // With the default density of 3, padding is 36, the text sizes are 36 and 42, the QR side
        // is 180 and the line spacing is 24 px.
        val density = deviceDensity

        // Fixed working height. The visible label is cut from the top of this canvas at the end.
        val totalHeightRef = 2500 // 内部预设高度防截断
        val padding = 12f * density

        // 文字大小
        val smallTextSize = 12f * density
        val boldTextSize = 14f * density

        val qrWidth = 60f * density         // 二维码宽度
        val qrHeight = 60f * density        // 二维码高度
        val lineSpacingPx = 8f * density    // 行间距

        // 内部文本可打印边界线
        val textMargenLeft = padding
        val textMargenRight = padding

        val maxContentWidth = imageWidthPx - textMargenLeft - textMargenRight

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            isSubpixelText = true
        }

        var currentY: Float

        val bitmap = createBitmap(imageWidthPx, totalHeightRef)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // 取餐码
        textPaint.textSize = boldTextSize
        textPaint.isFakeBoldText = true
        // Baseline of the header, 36+42 = 78 px with the defaults, shared by the text on the right
        // of the header.
        val headerY = padding + boldTextSize
        currentY = headerY
        canvas.drawText(data.pickUpCode, textMargenLeft, headerY, textPaint)

        // 二维码/类型
        if (hasQr) {
            val qrBitmap = createQrCodeBitmap(data.qrCode, qrWidth.toInt())
            qrBitmap?.let {
                // The QR code is placed in the top-right corner, e.g. at x = 732-36-180 = 516 and
                // y = 36.
                canvas.drawBitmap(it, imageWidthPx - padding - qrWidth, padding, null)
            }
        } else {

            // textPaint is shared by every draw, so the alignment is switched back to LEFT right
            // after this right-aligned text.
            textPaint.textAlign = Paint.Align.RIGHT
            textPaint.textSize = smallTextSize
            textPaint.isFakeBoldText = false
            canvas.drawText(data.orderType, imageWidthPx - padding, headerY, textPaint)
            textPaint.textAlign = Paint.Align.LEFT
        }


        textPaint.textSize = smallTextSize
        textPaint.isFakeBoldText = false

        // 有二维码或小标签时，菜品序号另起一行
        if (hasQr || isSmallLabel) {
            val text = "${data.dishNo}/${data.dishQuantity}"
            val orderInfoY = currentY + lineSpacingPx + smallTextSize
            canvas.drawText(text, textMargenLeft, orderInfoY, textPaint)
            // With a QR code the next section starts below it: max(78+24+36 = 138, 36+180 = 216) =
            // 216.
            currentY = max(orderInfoY, if (hasQr) padding + qrHeight else 0f)
        } else {
            val orderInfo = "${data.dishNo}/${data.dishQuantity}"
            // Without a QR code or small label, the count sits on the header line, offset by the
            // QR width.
            canvas.drawText(orderInfo, textMargenLeft + qrWidth, headerY, textPaint)
        }


        // Here item name
        currentY += lineSpacingPx

        val nameTextSize = boldTextSize
        val nameTextPaintY = currentY

        textPaint.textSize = nameTextSize
        textPaint.isFakeBoldText = true

        // A blank name becomes a single space, so the layout still has one line.
        val dishName = data.dishName.ifBlank { " " }

        val staticLayout = createStaticLayout(dishName, textPaint, maxContentWidth.toInt())
        canvas.withTranslation(textMargenLeft, nameTextPaintY) {
            staticLayout.draw(this)
        }

        val textLineHeight = textPaint.measureLineHeight() * 2
        // The block takes at least two line heights even for one line, so the spec's position does
        // not depend on how the name wraps.
        currentY = nameTextPaintY + (max(staticLayout.height.toFloat(), textLineHeight) + lineSpacingPx)
        // here item spec
        textPaint.textSize = smallTextSize
        textPaint.isFakeBoldText = false


        val specTextPaintY = currentY

        val spec = data.spec.ifBlank { " " }

        val specLayout = createStaticLayout(spec, textPaint, maxContentWidth.toInt())

        canvas.withTranslation(textMargenLeft, specTextPaintY) {
            specLayout.draw(this)
        }

        val specLineHeight = textPaint.measureLineHeight() * 2
        currentY = specTextPaintY + (max(specLayout.height.toFloat(), specLineHeight) + lineSpacingPx)

        // here item price
        textPaint.textSize = smallTextSize
        textPaint.isFakeBoldText = false

        // The amount and time share one baseline, one padding below the spec block.
        val bottomTextY = currentY + padding
        canvas.drawText(data.amount, padding, bottomTextY, textPaint)

        // right align : finish time
        val finishTime = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
        textPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(finishTime, imageWidthPx.toFloat() - padding, bottomTextY, textPaint)
        textPaint.textAlign = Paint.Align.LEFT

        // 实际渲染后的有效区域返回
        val finalHeight = (currentY + (padding + padding)).toInt().coerceAtLeast(1)
        val resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidthPx, finalHeight)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return resultBitmap
    }

    /**
     * Returns null when encoding throws, for example on content the encoder rejects.
     */
    fun createQrCodeBitmap(content: String, sizePx: Int): Bitmap? {
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                // A margin of 0 removes the quiet zone, so the modules fill the requested square.
                put(EncodeHintType.MARGIN, 0)
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
            }
            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                sizePx,
                sizePx,
                hints
            )

            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }

            // RGB_565 is used because only black and white pixels are written.
            val tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            tempBitmap.setPixels(pixels, 0, width, 0, 0, width, height)

            // 编码尺寸与期望尺寸一致时直接返回，否则缩放
            if (width == sizePx && height == sizePx) {
                tempBitmap
            } else {
                // Filtering is off so the module edges stay hard when the matrix size differs from
                // sizePx.
                val scaledBitmap = tempBitmap.scale(sizePx, sizePx, filter = false)
                if (tempBitmap != scaledBitmap) {
                    tempBitmap.recycle() // 回收临时位图
                }
                scaledBitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 文字行高：bottom - top + leading
     */
    fun TextPaint.measureLineHeight(): Float {
        val fm = fontMetrics
        return fm.bottom - fm.top + fm.leading
    }
}
