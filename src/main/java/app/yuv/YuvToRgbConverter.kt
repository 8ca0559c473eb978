/*
 * Converts YUV camera frames into an ARGB bitmap with RenderScript's YUV-to-RGB intrinsic. convert
 * wraps the image together with the previously cached buffer. It rebuilds the input allocation,
 * the output allocation and the byte staging array only when the size, format or buffer capacity
 * changes. It then copies the bytes in, runs the intrinsic and copies the result into the bitmap.
 * The method is synchronized because all this cached state is shared between frames.
 */
package app.yuv

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import com.example.wechatqrcodeexample.yuv.YuvByteBuffer
import java.nio.ByteBuffer

class YuvToRgbConverter(context: Context) {

    private val renderScript = RenderScript.create(context)

    private val yuvIntrinsic =
        ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))

    private var yuvAllocation: Allocation? = null
    private var rgbAllocation: Allocation? = null

    /**
     * Tracks the current malloced buffer.
     */
    private var cachedYuvBuffer: ByteBuffer? = null
    /**
     * Staging copy of the YUV bytes. It is sized to the buffer capacity whenever the allocations
     * are rebuilt.
     */
    private var yuvBytes: ByteArray = ByteArray(0)

    /**
     * Returns whether the allocations must be (re)created: on the first call or when the [image]'s width,
     * height, YUV format or the buffer capacity changed.
     */
    private fun needsReallocation(image: Image, yuvBuffer: YuvByteBuffer): Boolean {
        // yuvAllocation is null only before the first frame, so the first call always allocates.
        return yuvAllocation == null || yuvAllocation!!.type.x != image.width ||
                yuvAllocation!!.type.y != image.height || yuvAllocation!!.type.yuv != yuvBuffer.type ||
                yuvBytes.size != yuvBuffer.buffer.capacity()
    }

    /**
     * Converts the YUV [image] to RGB and stores the result in [output], which must be an ARGB_8888 bitmap.
     */
    @Synchronized
    fun convert(image: Image, output: Bitmap) {
        // The previous buffer is handed in, and the buffer in use is kept for the next frame.
        val yuvBuffer = YuvByteBuffer(image, cachedYuvBuffer)
        cachedYuvBuffer = yuvBuffer.buffer

        if (needsReallocation(image, yuvBuffer)) {
            yuvAllocation = Allocation
                .createTyped(
                    renderScript,
                    Type.Builder(renderScript, Element.U8(renderScript))
                        .setX(image.width)
                        .setY(image.height)
                        .setYuvFormat(yuvBuffer.type).create(),
                    Allocation.USAGE_SCRIPT
                )
            // get fills the whole array, so the array must not be longer than the bytes remaining.
            // Sizing it to the capacity matches a full buffer.
            yuvBytes = ByteArray(yuvBuffer.buffer.capacity())

            // The output has the image's dimensions, so the bitmap given to convert must have the
            // same width and height for copyTo.
            rgbAllocation = Allocation.createTyped(
                renderScript, Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                    .setX(image.width)
                    .setY(image.height)
                    .create(), Allocation.USAGE_SCRIPT
            )
        }

        // Moves the buffer position forward by yuvBytes.size.
        yuvBuffer.buffer.get(yuvBytes)
        yuvAllocation!!.copyFrom(yuvBytes)
        yuvAllocation!!.copyFrom(yuvBytes)

        // The intrinsic reads yuvAllocation and writes one RGBA cell for each cell of
        // rgbAllocation.
        yuvIntrinsic.setInput(yuvAllocation)
        yuvIntrinsic.forEach(rgbAllocation)
        rgbAllocation!!.copyTo(output)
    }
}
