package com.fensaren.module_checkout.online_pay

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.event.EventFlowHolder
import app.checkout.ui.OnlinePayPage
import com.alibaba.android.arouter.facade.annotation.Route
import com.example.wechatqrcodenative.WeChatQRCode
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.opencv.android.OpenCVLoader
import theme.AppTheme

/**
 * Online payment of a bill (CheckoutRouter.openOnlinePay): the pay type ("merchantQRCode", the
 * customer scans the code shown; "customerQRCode", the customer's code is scanned), the order, the
 * amount and the checkout records it pays. OnlinePayPage lists the shop's channels for the pay
 * type, shows the chosen channel's QR code and the payment's result, which OnlinePayViewModel
 * polls from the server.
 */
@Route(path = "/module_checkout/online_pay")
@AndroidEntryPoint
class OnlinePayActivity : Hilt_OnlinePayActivity() {

    private val viewModel: OnlinePayViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The code shown is read back (OpenCV's detector) to print its text on a cloud printer.
        if (OpenCVLoader.initLocal()) {
            viewModel.weChatQRCode = WeChatQRCode()
        }
        if (savedInstanceState == null) {
            viewModel.startPayment(
                payType = intent.getStringExtra("payType").orEmpty(),
                orderId = intent.getStringExtra("orderId").orEmpty(),
                price = intent.getLongExtra("payablePrice", 0L),
                preCheckoutRecordId = intent.getStringExtra("preCheckoutRecordId").orEmpty(),
                checkoutRecordId = intent.getStringExtra("checkoutRecordId").orEmpty(),
            )
        }
        setContent {
            AppTheme {
                OnlinePayPage()
            }
        }
        // The scan page (customerQRCode) hands back the customer's code, which pays through the
        // channel chosen while the page waits for its result (payStatusCode 2); its exit goes back
        // to the checkout, past this page. The event held before this page opened is not one of
        // them (drop(1)).
        lifecycleScope.launch {
            EventFlowHolder.events.drop(1).filterNotNull().collect { event ->
                when (event.event) {
                    "event_scan_success" -> {
                        viewModel.payStatusCode = 2
                        viewModel.createOnlineOrder(
                            viewModel.selectedChannel?.methodId.orEmpty(),
                            authorizationCode = event.data as? String ?: "",
                            context = this@OnlinePayActivity,
                        )
                    }
                    "event_scan_back_to_checkout" -> finish()
                }
            }
        }
    }
}
