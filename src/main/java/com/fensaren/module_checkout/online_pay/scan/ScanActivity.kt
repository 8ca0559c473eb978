package com.fensaren.module_checkout.online_pay.scan

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.viewModels
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import app.event.EventFlowHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.example.wechatqrcodenative.WeChatQRCode
import com.fensaren.module_checkout.rennofen.scan.bindQrCamera
import com.fensaren.module_checkout.rennofen.scan.setQrScanContent
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import online_pay.scan.ui.ScanMaskPage
import org.opencv.android.OpenCVLoader

/**
 * Online pay's scan page (CheckoutRouter.openScanPage, "customerQRCode"): the customer's payment
 * code is read with the back camera, under the pay channel's logo and the amount. The code read
 * closes the page and goes back to the online payment (event_scan_success on EventFlowHolder,
 * which OnlinePayActivity turns into the channel's order with that code).
 */
@Route(path = "/module_checkout/scan_page")
class ScanActivity : BaseActivity() {

    private val scanVM: ScanViewModel by viewModels()
    private var previewView: PreviewView? = null
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var weChatQRCode: WeChatQRCode? = null
    private var cameraPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanVM.imageUrl.value = intent.getStringExtra("channel_logo").orEmpty()
        scanVM.amount.value = intent.getLongExtra("payable_price", 0L)
        if (OpenCVLoader.initLocal()) {
            weChatQRCode = WeChatQRCode()
        }
        setQrScanContent(REQUEST_CAMERA, { previewView = it; if (cameraPending) startCamera() }, ::startCamera) { ScanMaskPage() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    /** The code read goes back to the online payment and the page closes. */
    private fun onCodeRead(code: String) {
        if (isFinishing) return
        EventFlowHolder.events.value = EventModel("event_scan_success", code)
        finish()
    }

    /** Binds the back camera: its preview on the page and its frames to the QR code search. */
    private fun startCamera() {
        if (previewView == null) {
            cameraPending = true
            return
        }
        cameraPending = false
        bindQrCamera(this, previewView, weChatQRCode, cameraExecutor, CameraSelector.DEFAULT_BACK_CAMERA) { onCodeRead(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    private companion object {
        const val REQUEST_CAMERA = 1002
    }
}
