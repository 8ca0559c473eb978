/*
 * Searches camera frames for QR codes. Each frame is converted from YUV into an ARGB bitmap,
 * turned 90 degrees, copied into an OpenCV Mat and passed to WeChatQRCode. Each returned point Mat
 * becomes one Rect, and the listener is called only when at least one text was decoded.
 */
package com.fensaren.module_checkout.rennofen.scan

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.example.wechatqrcodenative.WeChatQRCode
import app.yuv.YuvToRgbConverter
import imaging.BitmapRotator
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.imgproc.Imgproc

class QrCodeAnalyzer(
    private val context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val listener: (Int, Int, List<String>, List<Rect>) -> Unit,
) : ImageAnalysis.Analyzer {

    /**
     * Set on every frame, including frames that are closed below because nothing was found.
     */
    var lastImage: ImageProxy? = null
    override fun analyze(image: ImageProxy) {
        lastImage = image
        val yuvToBitmap = YuvToRgbConverter(context)
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        // If the ImageProxy has no underlying image, the bitmap stays blank and is still rotated
        // and searched.
        image.image?.let { yuvToBitmap.convert(it, bitmap) }
        val rotatedBitmap = BitmapRotator.rotate(bitmap, 90)

        // Rows come from image.width because the 90-degree turn swaps width and height. For
        // example, a 640x480 frame becomes a bitmap 480 wide and 640 tall, which needs a 640-row
        // Mat.
        val src = Mat(image.width, image.height, CvType.CV_8UC4)
        Utils.bitmapToMat(rotatedBitmap, src)

        val points = ArrayList<Mat>()
        val results = weChatQRCode.detectAndDecode(src, points)
        val rectList: MutableList<Rect> = mutableListOf()
        for (mat in points) {
            rectList.add(Imgproc.boundingRect(mat))
            mat.release()
        }

        // On a hit the image stays open for the listener; otherwise it is released right away
        if (results.isNotEmpty()) {
            listener.invoke(src.width(), src.height(), results, rectList)
        } else {
            image.close()
        }
        src.release()
    }
}
