package imaging

import android.graphics.Bitmap
import android.graphics.Matrix

/** Turns a camera frame upright for reading. */
object BitmapRotator {
    /** A new bitmap: [bitmap] turned clockwise by [degrees] (width and height swap for 90 and 270). */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
