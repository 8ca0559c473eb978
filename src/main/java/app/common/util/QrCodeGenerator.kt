/*
 * Renders text as a 500×500 QR code bitmap, using UTF-8 encoding and no quiet-zone margin. Each
 * matrix cell is copied into the bitmap as a black or white pixel. If encoding fails, the error is
 * logged and the untouched bitmap is returned. Callers therefore always get a bitmap and cannot
 * tell failure from its type.
 */
package app.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.Hashtable
import ui.AppLogger

object QrCodeGenerator {

    fun generateQrCode(text: String): Bitmap {
        val image = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // Margin 0 leaves no white border, so the code fills the image to its edges.
        hints[EncodeHintType.MARGIN] = 0

        val writer = MultiFormatWriter()
        try {
            val bitMatrix: BitMatrix =
                writer.encode(text, BarcodeFormat.QR_CODE, 500, 500, hints)
            // The pixels are written one at a time, which is 250,000 setPixel calls per image.
            for (y in 0 until 500) {
                for (x in 0 until 500) {
                    image.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: WriterException) {
            AppLogger.error(
                "QrCodeUtil",
                "generateQRCode: " + e.message
            )
        }
        // After a WriterException this is the fresh bitmap, which is fully transparent.
        return image
    }

}
