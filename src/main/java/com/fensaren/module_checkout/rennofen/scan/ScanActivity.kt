package com.fensaren.module_checkout.rennofen.scan

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import app.scan.GhlPayScanTracker
import com.alibaba.android.arouter.facade.annotation.Route
import com.example.wechatqrcodenative.WeChatQRCode
import com.fensaren.module_common.ui.base.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.opencv.android.OpenCVLoader
import rennofen.scan.ui.ScanMaskPage

/**
 * The common scan page (CheckoutRouter.openCommonScan: the scan type and the pre-checkout record
 * it belongs to). The camera's frames are searched for a QR code (QrCodeAnalyzer); a scanner gun
 * types into the page's hidden field (ScanMaskPage) instead. The code read closes the page and is
 * handed to the bill page (GhlPayScanTracker), which pays the bill on screen with it.
 */
@Route(path = "/module_checkout/common_scan_page")
class ScanActivity : BaseActivity() {

    private val scanVM: ScanViewModel by viewModels()
    private var previewView: PreviewView? = null
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var weChatQRCode: WeChatQRCode? = null
    private var cameraPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanVM.startScan(
            intent.getStringExtra("scan_type").orEmpty(),
            intent.getStringExtra("pre_checkout_record_id").orEmpty(),
        )
        // The camera's frames can only be searched once OpenCV's native library is loaded.
        if (OpenCVLoader.initLocal()) {
            weChatQRCode = WeChatQRCode()
        }
        // The page is closed when the code is read; the code goes on to the bill page, outside
        // this page's lifetime.
        lifecycleScope.launch {
            scanVM.eventFlow.filterNotNull().collect { event ->
                if (event.event == "event_scan_success") {
                    val code = event.data as? String ?: return@collect
                    GlobalScope.launch { GhlPayScanTracker.trackScan(code) }
                }
            }
        }
        setQrScanContent(REQUEST_CAMERA, { previewView = it; if (cameraPending) startCamera() }, ::startCamera) { ScanMaskPage() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    /**
     * Binds the camera chosen in the view model (back or front) to this page: its preview on the
     * page and its frames to the QR code search. Called again when the camera is switched.
     */
    fun startCamera() {
        if (previewView == null) {
            cameraPending = true
            return
        }
        cameraPending = false
        bindQrCamera(this, previewView, weChatQRCode, cameraExecutor, scanVM.getCameraSelector()) { code ->
            if (!isFinishing) scanVM.onScanSuccess(code, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    private companion object {
        const val REQUEST_CAMERA = 1001
    }
}
