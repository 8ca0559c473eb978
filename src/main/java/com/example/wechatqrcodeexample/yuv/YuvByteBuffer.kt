/*
 * One camera frame (YUV_420_888, three planes with their own row and pixel strides) copied into a
 * single buffer in the NV21 layout that RenderScript's YUV-to-RGB intrinsic reads: the full Y
 * plane row by row, then the chroma of each 2x2 block as V followed by U. YuvToRgbConverter hands
 * the buffer of the previous frame back in, and it is reused when it has the same size.
 */
package com.example.wechatqrcodeexample.yuv

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

class YuvByteBuffer(image: Image, dstBuffer: ByteBuffer? = null) {
    /** The layout of [buffer], as an ImageFormat constant. */
    val type: Int = ImageFormat.NV21

    /** The frame, positioned at 0, exactly as large as the frame's Y and chroma bytes. */
    val buffer: ByteBuffer

    init {
        val width = image.width
        val height = image.height
        val chromaWidth = width / 2
        val chromaHeight = height / 2
        val size = width * height + 2 * chromaWidth * chromaHeight
        buffer = if (dstBuffer != null && dstBuffer.capacity() == size && !dstBuffer.isReadOnly) {
            dstBuffer.apply { clear() }
        } else {
            ByteBuffer.allocateDirect(size)
        }

        val planes = image.planes
        val yPlane = planes[0]
        for (row in 0 until height) {
            for (col in 0 until width) {
                buffer.put(yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride))
            }
        }
        val uPlane = planes[1]
        val vPlane = planes[2]
        for (row in 0 until chromaHeight) {
            for (col in 0 until chromaWidth) {
                buffer.put(vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride))
                buffer.put(uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride))
            }
        }
        buffer.rewind()
    }
}
