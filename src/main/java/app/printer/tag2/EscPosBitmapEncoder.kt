/*
 * Turns a bitmap into ESC/POS raster bytes. It sets zero line spacing, then walks the image in
 * 24-row bands and emits one ESC * command per band, followed by three bytes for each pixel column
 * and a line feed. Each bit comes from getPixelBit, which marks a pixel black when its weighted
 * luminance is below 128.
 */
package app.printer.tag2

import android.graphics.Bitmap
import kotlin.experimental.or

object EscPosBitmapEncoder {

    @JvmStatic
    fun toEscPosBytes(bmp: Bitmap): List<Byte> {
        val result = mutableListOf<Byte>()
        try {
            result.add(0x1B) // ESC
            result.add(0x33) // 3
            result.add(0x00) // 设置行间距为0
            // Integer truncation drops a partial last band: a 50-row bitmap gives 2 bands, and its
            // last 2 rows are never sent.
            val b = (bmp.getHeight() / 24f).toInt()
            for (i in 0 until b) {
                result.add(0x1B) // ESC
                result.add(0x2A) // *
                result.add(33) // m=33时，选择24点密度打印
                // The width goes out low byte first, so 384 gives nl 128 and nh 1.
                result.add((bmp.getWidth() % 256).toByte()) // nl
                result.add((bmp.getWidth() / 256).toByte()) // nh

                for (j in 0 until bmp.getWidth()) {
                    for (k in 0 until 3) {
                        var b = 0.toByte()
                        for (m in 0 until 8) {
                            b = (b.toInt() shl 1).toByte()
                            // Shifting left before each OR puts the topmost of the 8 rows in the
                            // high bit.
                            b = (b or getPixelBit(j, i * 24 + k * 8 + m, bmp)).toByte()
                        }
                        result.add(b)
                    }
                }
                result.add(0x0A) // 换行
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // 获取像素点二值图
    @JvmStatic
    fun getPixelBit(x: Int, y: Int, bit: Bitmap): Byte {
        // Pixels past the right or bottom edge count as white.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            val pixel = bit.getPixel(x, y)
            val r = (pixel and 0x00ff0000) shr 16 // 取高两位
            val g = (pixel and 0x0000ff00) shr 8 // 取中两位
            val b = pixel and 0x000000ff
            return if (luminance(r, g, b) < 128) 1 else 0
        }
        return 0
    }

    // 按RGB权重计算灰度值
    fun luminance(r: Int, g: Int, b: Int): Int {
        return (r * 0.299 + g * 0.587 + b * 0.114).toInt()
    }
}
