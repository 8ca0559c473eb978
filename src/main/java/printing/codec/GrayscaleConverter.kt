/*
 * Turns a bitmap into shades of grey (luma of each pixel, alpha kept), as the first step of
 * rasterising an image for a receipt printer.
 */
package printing.codec

import android.graphics.Bitmap
import android.graphics.Color

object GrayscaleConverter {

    fun toGrayscale(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val p = pixels[i]
            val gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
            pixels[i] = Color.argb(Color.alpha(p), gray, gray, gray)
        }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, width, 0, 0, width, height)
        return out
    }
}
