/*
 * The bitmap steps of rasterising an image for an ESC/POS printer: scaling it to the print width,
 * reading it as one byte per dot, and packing the dots into GS v 0 raster lines.
 */
package printing.util

import android.graphics.Bitmap
import android.graphics.Color

object ByteArrayUtils {

    /** The bitmap scaled to width x height. */
    fun padBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    /**
     * One byte per pixel, row by row: 1 for a dot to print (a dark, not transparent pixel), 0 for
     * paper.
     */
    fun toByteArray(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return ByteArray(pixels.size) { i ->
            val p = pixels[i]
            if (Color.alpha(p) >= 128 && Color.red(p) < 128) 1 else 0
        }
    }

    /**
     * Packs dots (one byte each, width per row, width a multiple of 8) into one GS v 0 m xL xH 1 0
     * command per row, eight dots a byte with the leftmost in the high bit. mode's low bit is m
     * (0 normal, 1 double width).
     */
    fun packBits(dots: ByteArray, width: Int, mode: Int): ByteArray {
        val bytesPerLine = width / 8
        val height = if (width == 0) 0 else dots.size / width
        val out = ByteArray(height * (8 + bytesPerLine))
        var k = 0
        for (row in 0 until height) {
            val offset = row * (8 + bytesPerLine)
            out[offset] = 0x1D
            out[offset + 1] = 0x76
            out[offset + 2] = 0x30
            out[offset + 3] = (mode and 0x01).toByte()
            out[offset + 4] = (bytesPerLine % 256).toByte()
            out[offset + 5] = (bytesPerLine / 256).toByte()
            out[offset + 6] = 0x01
            out[offset + 7] = 0x00
            for (j in 0 until bytesPerLine) {
                var b = 0
                for (bit in 0 until 8) {
                    if (dots[k + bit].toInt() != 0) b = b or (0x80 ushr bit)
                }
                out[offset + 8 + j] = b.toByte()
                k += 8
            }
        }
        return out
    }
}
