/*
 * Scans CameraX frames for QR codes with WeChatQRCode: each frame is converted from YUV to an ARGB
 * bitmap, turned by 90 degrees, copied into an OpenCV Mat and decoded, and the corner Mats become
 * bounding rectangles. The listener is called only when a code is decoded, and the frame is closed
 * either way.
 */
package app.scan2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import imaging.BitmapRotator
import app.yuv.YuvToRgbConverter
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class ScanQrAnalyzer(private val context: Context,private val weChatQRCode: WeChatQRCode, private val listener: (width: Int, height: Int, value: List<String>, points: List<org.opencv.core.Rect>) -> Unit) :
    ImageAnalysis.Analyzer {

    private var imageProxy: ImageProxy? = null

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        imageProxy = image
        // 使用WeChatQRCode进行扫描
        val yuvToRgbConverter = YuvToRgbConverter(context)
        // If getImage returns null, this bitmap stays transparent and detection runs on empty
        // pixels.
        val bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)
        val mediaImage = image.getImage()
        if (mediaImage != null) {
            yuvToRgbConverter.convert(mediaImage, bitmap)
        }
        val rotatedBitmap = BitmapRotator.rotate(bitmap, 90)
        // Mat takes rows before columns, so a 640x480 frame gives 640 rows and 480 columns, the
        // shape of the turned bitmap.
        val mat = Mat(image.getWidth(), image.getHeight(), org.opencv.core.CvType.CV_8UC4)
        Utils.bitmapToMat(rotatedBitmap, mat)
        val arrayList = ArrayList<Mat>()
        val collection = weChatQRCode.detectAndDecode(mat, arrayList)

        val list = ArrayList<org.opencv.core.Rect>()
        val iterator = arrayList.iterator()
        while (iterator.hasNext()) {
            list.add(Imgproc.boundingRect(iterator.next()))
        }
        // On a hit the frame is closed once the listener has the result, as CameraX sends no new
        // frame until it is closed.
        if (collection.isNotEmpty()) {
            // Sizes come from the turned Mat, so for a 640x480 frame the rectangles sit in a space
            // 480 wide and 640 tall.
            listener.invoke(mat.width(), mat.height(), collection, list)
            image.close()
        }else{
            image.close()
        }
        // The listener gets only texts and rectangles, so the native Mats can be freed once it
        // returns.
        mat.release()
        arrayList.forEach { it.release() }
    }
}
