/*
 * Camera frames are converted from YUV to a bitmap, turned 90 degrees, copied into an OpenCV
 * matrix and passed to the detector; any decoded texts go to the listener with the matrix size and
 * each code's bounding box.
 */
package scan.qr

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import app.yuv.YuvToRgbConverter
import imaging.BitmapRotator
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class QrCodeAnalyzer(
    private val context: Context,
    private val qrCodeDetector: WeChatQRCode,
    private val resultListener: (Int, Int, List<String>, List<org.opencv.core.Rect>) -> Unit
) : ImageAnalysis.Analyzer {

    var latestImage: ImageProxy? = null

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        latestImage = image

        val yuvToRgbConverter = YuvToRgbConverter(context)
        val bmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        image.image?.let { yuvToRgbConverter.convert(it, bmp) }
        val rotatedBmap = BitmapRotator.rotate(bmp, 90)

        // Rows take the frame width and columns the height, so a 640x480 frame gives a matrix 480
        // wide and 640 tall, matching the turned bitmap.
        val dstMat = Mat(image.width, image.height, org.opencv.core.CvType.CV_8UC4)
        Utils.bitmapToMat(rotatedBmap, dstMat)

        val points = ArrayList<Mat>()
        val result = qrCodeDetector.detectAndDecode(dstMat, points)
        val resultList = ArrayList<org.opencv.core.Rect>()
        // Each corner matrix is reduced to its bounding rectangle and released at once, since
        // OpenCV matrices hold native memory.
        for (i in points) {
            val qrCodePosition = Imgproc.boundingRect(i)
            resultList.add(qrCodePosition)
            i.release()
        }
        if (result.isNotEmpty()) {
            resultListener(dstMat.width(), dstMat.height(), result, resultList)
        } else {
            // Frames with decoded codes stay open; latestImage still refers to them
            image.close()
        }
        dstMat.release()
    }

}
