/*
 * Contract for suspending bitmap transforms taking a target Size, each exposing a cacheKey.
 */
package vision.bitmap

import android.graphics.Bitmap
import coil.size.Size

interface BitmapTransformation {

    suspend fun transform(input: Bitmap, size: Size): Bitmap

    val cacheKey: String
}
