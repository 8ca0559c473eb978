/*
 * Builds printer byte commands for QR data, indexed settings, text and print mode. Most builders
 * write parameter bytes into shared template arrays from CommandBuffers and then concatenate them,
 * so those templates keep the last values written between calls. Arguments outside the accepted
 * ranges make a builder return null rather than throw.
 */
package printing.codec

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import util.ByteArrayUtils

/**
 * 打印指令索引
 */
object PrinterCommands {

    fun buildQrCodeCommand(
        size: Int,
        content: String,
        charset: Charset
    ): ByteArray {
        // 构建二维码配置命令
        val data = content.toByteArray(charset)
        // pL and pH give, low byte first, the content length plus the three bytes 0x31 0x50 0x30.
        // For example, 300 content bytes give 303, so pL = 47 and pH = 1.
        val pL = ((data.size + 3) % 256).toByte()
        val pH = ((data.size + 3) / 256).toByte()
        // This is GS ( k with cn 0x31 and fn 0x50, the QR store-data function, so the result only
        // stores the symbol and does not print it.
        val cmdSetSize = byteArrayOf(0x1D, 0x28, 0x6B, pL, pH, 0x31, 0x50, 0x30)

        // 合并所有指令（不包含打印命令）
        val commands = mutableListOf<Byte>()
        commands.addAll(byteArrayOf().toList())
        commands.addAll(cmdSetSize.toList())     // 二维码配置
        commands.addAll(data.toList()) // 二维码内容
        commands.addAll(byteArrayOf().toList())

        return commands.toByteArray()
    }

    /**
     * 获取索引指令
     */
    fun buildIndexedCommand(key: Int, mode1: Int, mode2: Int): ByteArray? {
        // Together with the next check, this keeps key at 0 or 1 and mode1 and mode2 within
        // 0..255, so each fits in one unsigned byte.
        if (mode2 > 255) return null
        if (key < 0 || key > 1 || mode1 < 0 || mode1 > 255 || mode2 < 0) return null

        val buffers = CommandBuffers
        // Only offsets 2 to 4 of the shared index template are rewritten. The leading bytes stay
        // as the template holds them.
        buffers.indexBuffer()[2] = key.toByte()
        buffers.indexBuffer()[3] = mode1.toByte()
        buffers.indexBuffer()[4] = mode2.toByte()

        return ByteArrayUtils.concat(buffers.indexBuffer())
    }

    /**
     * 构建打印文本指令
     */
    fun buildTextCommand(
        text: String?,
        charsetName: String?,
        font: Int,
        sizeIndex: Int,
        typeface: Int,
        mode: Int
    ): ByteArray? {
        // Null or empty text and a font outside 0..255 return null before any encoding is
        // attempted.
        if (font < 0 || font > 255 || text.isNullOrEmpty()) return null

        val textBytes = try {
            text.toByteArray(Charset.forName(charsetName!!))
        } catch (e: UnsupportedEncodingException) {
            return null
        }

        val buffers = CommandBuffers

        // 设置字号
        val sizeData = intArrayOf(0, 1, 2, 3)
        val prefixData = intArrayOf(0x00, 0x10, 0x20, 0x30)
        // sizeIndex picks the high nibble and typeface the low one. For example, sizeIndex 2 and
        // typeface 1 give 0x20 + 1 = 0x21. Either index outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        buffers.prefixBuffer()[2] = (prefixData[sizeIndex] + sizeData[typeface]).toByte()

        // 选择字体
        buffers.selectBuffer()[2] = font.toByte()

        // 设置模式
        buffers.suffixBuffer()[2] = mode.toByte()

        // 构建文本指令序列
        return if (font == 0) {
            // For font 0 the start template sits between the select and suffix templates. Other
            // fonts put the align template in that position.
            ByteArrayUtils.concat(
                buffers.prefixBuffer(),
                buffers.selectBuffer(),
                buffers.startBuffer(),
                buffers.suffixBuffer(),
                textBytes
            )
        } else {
            ByteArrayUtils.concat(
                buffers.prefixBuffer(),
                buffers.selectBuffer(),
                buffers.alignBuffer(),
                buffers.suffixBuffer(),
                textBytes
            )
        }
    }

    /**
     * 获取打印模式命令
     */
    fun buildPrintModeCommand(buffer: Int): ByteArray? {
        // Only values from 0 to 255 are accepted. The value is written at offset 3 of the shared
        // mode template.
        if (buffer > 255 || buffer < 0) return null

        val buffers = CommandBuffers
        buffers.modeBuffer()[3] = buffer.toByte()
        return ByteArrayUtils.concat(buffers.modeBuffer())
    }
}
