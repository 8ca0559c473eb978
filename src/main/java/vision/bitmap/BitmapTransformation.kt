package vision.bitmap

import android.graphics.Bitmap
import image.ImageSize

interface BitmapTransformation {

    /**
     * Suspending, so callers must invoke it from a coroutine or another suspend function.
     */
    suspend fun transform(input: Bitmap, size: ImageSize): Bitmap

    val cacheKey: String
}
