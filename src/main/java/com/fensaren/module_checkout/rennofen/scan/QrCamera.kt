package com.fensaren.module_checkout.rennofen.scan

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.example.wechatqrcodenative.WeChatQRCode
import java.util.concurrent.ExecutorService
import theme.AppTheme

/**
 * Binds [selector]'s camera to [activity], as both scan pages do: its preview in [previewView] and its frames to
 * [detector]'s QR search on [executor]; each code read goes to [onCode] on the main thread. Where CameraX has no
 * camera, nothing is bound (a scanner gun's field still reads codes).
 */
fun bindQrCamera(
    activity: ComponentActivity,
    previewView: PreviewView?,
    detector: WeChatQRCode?,
    executor: ExecutorService,
    selector: CameraSelector,
    onCode: (String) -> Unit,
) {
    val future = try {
        ProcessCameraProvider.getInstance(activity)
    } catch (e: IllegalStateException) {
        LogUtils.e("camera unavailable", e)
        return
    }
    future.addListener({
        val provider = try {
            future.get()
        } catch (e: Exception) {
            LogUtils.e("camera unavailable", e)
            return@addListener
        }
        val preview = Preview.Builder().build()
        previewView?.let { preview.setSurfaceProvider(it.surfaceProvider) }
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        detector?.let {
            lateinit var analyzer: QrCodeAnalyzer
            analyzer = QrCodeAnalyzer(activity, it) { _, _, results, _ ->
                // The analyzer leaves the frame of a hit open for this listener.
                analyzer.lastImage?.close()
                val code = results.firstOrNull { r -> r.isNotEmpty() } ?: return@QrCodeAnalyzer
                activity.runOnUiThread { onCode(code) }
            }
            analysis.setAnalyzer(executor, analyzer)
        }
        try {
            provider.unbindAll()
            provider.bindToLifecycle(activity, selector, preview, analysis)
        } catch (e: Exception) {
            LogUtils.e("camera bind failed", e)
        }
    }, ContextCompat.getMainExecutor(activity))
}

/**
 * A scan page's content, as both scan pages set it: the camera's preview (handed to [onPreview]) under [mask]. Then
 * [startCamera] where the camera may be used, else the camera permission is asked for ([requestCode]).
 */
fun ComponentActivity.setQrScanContent(
    requestCode: Int,
    onPreview: (PreviewView) -> Unit,
    startCamera: () -> Unit,
    mask: @Composable () -> Unit,
) {
    setContent {
        AppTheme {
            Box(Modifier.fillMaxSize()) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context -> PreviewView(context).also(onPreview) },
                )
                mask()
            }
        }
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        startCamera()
    } else {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestCode)
    }
}
