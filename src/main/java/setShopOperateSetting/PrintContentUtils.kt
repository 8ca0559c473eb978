/*
 * Turns receipt lines (CommonPrintModel) into what printers take: ESC/POS command bytes for the
 * "universal" receipt printers (text in GBK through the Chinese character mode, columns laid out by
 * their weights across the paper's character grid, QR codes, raster images and the cut), and the
 * text, bitmap and QR size that the built-in brand printers print. A line of 12-dot font A
 * characters is 384 dots wide on 58 mm paper and 576 on 80 mm, unless the printer's width was set
 * by hand (blankSize, in dots).
 */
package setShopOperateSetting

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import printing.codec.CommandBuffers
import printing.codec.ImageRasterizer
import printing.codec.PrinterCommands
import java.nio.charset.Charset

object PrintContentUtils {

    private val gbk: Charset = Charset.forName("GBK")

    /** Width in dots of one character of font A at scale 0. */
    private const val CHAR_DOTS = 12

    /** The commands of one text line: init, alignment, bold, size and text, then a line feed. */
    fun buildModelCommands(model: CommonPrintModel): List<ByteArray> {
        val commands = mutableListOf(CommandBuffers.initBuffer().copyOf(), alignCommand(model.align))
        commands.add(boldCommand(model.bold))
        textCommand(model.leadingSpaces + model.content, model.scaleWidth, model.scaleHeight)?.let { commands.add(it) }
        commands.add(CommandBuffers.feedBuffer().copyOf())
        return commands
    }

    /**
     * The commands of a whole receipt for a paper of paperSize mm (58 or 80). resolution is the
     * printer's dpi setting; the character grid does not depend on it.
     */
    fun buildCommandList(
        models: List<CommonPrintModel>,
        paperSize: Int,
        resolution: String,
        blankSize: Int,
    ): List<ByteArray> {
        val lineDots = lineDots(paperSize, blankSize)
        val commands = mutableListOf(CommandBuffers.initBuffer().copyOf())
        for (model in models) {
            when (model.type) {
                CommonPrintType.Test -> commands.addAll(buildModelCommands(model))
                CommonPrintType.Tests -> commands.addAll(columnCommands(model, lineDots / CHAR_DOTS))
                CommonPrintType.QRCode -> {
                    commands.add(alignCommand(model.align))
                    commands.add(qrCodeBytes(model))
                }
                CommonPrintType.Image -> {
                    imageBytes(model, lineDots)?.let {
                        commands.add(alignCommand(model.align))
                        commands.add(it)
                    }
                }
                CommonPrintType.Cut -> {
                    commands.add(CommandBuffers.feedBuffer().copyOf())
                    PrinterCommands.buildPrintModeCommand(0x42)?.let { commands.add(it) }
                }
            }
        }
        return commands
    }

    /** The module size (1..9) an iMin printer draws the QR code with: larger for a scaled line. */
    fun getQrSize(model: CommonPrintModel): Int =
        if (model.printMaxScale || model.scaleWidth > 0 || model.scaleHeight > 0) 9 else 6

    /** The image of an Image line, whose content is base64 (optionally a data: URI); null if none. */
    fun getBitmap(model: CommonPrintModel): Bitmap? {
        val data = model.content.substringAfter("base64,").trim()
        if (data.isEmpty()) return null
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun imageBitmap(model: CommonPrintModel): Bitmap? = getBitmap(model)

    /** An Image line as raster commands, at most lineDots wide; null if it holds no image. */
    fun imageBytes(model: CommonPrintModel, lineDots: Int = lineDots(80, 0)): ByteArray? {
        val bitmap = getBitmap(model) ?: return null
        return ImageRasterizer.toRasterBytes(bitmap, minOf(bitmap.width, lineDots), 0)
    }

    /** A QR code of the line's content: model 2, error level M, module size from getQrSize, printed. */
    fun qrCodeBytes(model: CommonPrintModel): ByteArray {
        val data = model.content.toByteArray(gbk)
        val storeLength = data.size + 3
        return byteArrayOf(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00) +
            byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, getQrSize(model).toByte()) +
            byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31) +
            byteArrayOf(0x1D, 0x28, 0x6B, (storeLength % 256).toByte(), (storeLength / 256).toByte(), 0x31, 0x50, 0x30) +
            data +
            byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30) +
            CommandBuffers.feedBuffer()
    }

    /** The text a built-in printer prints for a line: its content, or a row's columns side by side. */
    fun getText(model: CommonPrintModel): String =
        if (model.type == CommonPrintType.Tests) {
            model.models.joinToString(" ") { it.leadingSpaces + it.content.trim() }
        } else {
            model.content
        }

    private fun lineDots(paperSize: Int, blankSize: Int): Int = when {
        blankSize > 0 -> blankSize
        paperSize == 58 -> 384
        else -> 576
    }

    private fun alignCommand(align: String): ByteArray {
        val buffer = CommandBuffers.alignBuffer().copyOf()
        buffer[2] = when (align) {
            "center" -> 1
            "right" -> 2
            else -> 0
        }
        return buffer
    }

    private fun boldCommand(bold: Boolean): ByteArray {
        val buffer = CommandBuffers.boldBuffer().copyOf()
        buffer[2] = if (bold) 1 else 0
        return buffer
    }

    private fun textCommand(text: String, scaleWidth: Int, scaleHeight: Int): ByteArray? =
        PrinterCommands.buildTextCommand(text, "GBK", 0, scaleWidth.coerceIn(0, 3), scaleHeight.coerceIn(0, 3), 0)

    /**
     * A row of columns on one line of `chars` characters: each column gets its share of the line by
     * rowWeight (equal shares when no weight is set), its text cut or padded there by its align.
     */
    private fun columnCommands(model: CommonPrintModel, chars: Int): List<ByteArray> {
        val columns = model.models
        if (columns.isEmpty()) return emptyList()
        val weights = columns.map { it.rowWeight.coerceAtLeast(0) }
        val total = weights.sum()
        val commands = mutableListOf(CommandBuffers.initBuffer().copyOf(), alignCommand("left"))
        var used = 0
        columns.forEachIndexed { i, column ->
            val share = if (i == columns.lastIndex) {
                chars - used
            } else if (total == 0) {
                chars / columns.size
            } else {
                chars * weights[i] / total
            }
            used += share
            val cell = fitCell(column.leadingSpaces + column.content.trim(), share / (column.scaleWidth.coerceIn(0, 3) + 1), column.align)
            commands.add(boldCommand(column.bold))
            textCommand(cell, column.scaleWidth, column.scaleHeight)?.let { commands.add(it) }
        }
        commands.add(CommandBuffers.feedBuffer().copyOf())
        return commands
    }

    /** The text cut to `width` printed columns (two per double-byte character) and padded by align. */
    private fun fitCell(text: String, width: Int, align: String): String {
        val out = StringBuilder()
        var used = 0
        for (c in text) {
            val w = c.toString().toByteArray(gbk).size
            if (used + w > width) break
            out.append(c)
            used += w
        }
        val pad = width - used
        return when (align) {
            "right" -> " ".repeat(pad) + out
            "center" -> " ".repeat(pad / 2) + out + " ".repeat(pad - pad / 2)
            else -> out.toString() + " ".repeat(pad)
        }
    }
}
