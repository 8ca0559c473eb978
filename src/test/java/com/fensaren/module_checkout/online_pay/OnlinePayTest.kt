package com.fensaren.module_checkout.online_pay

import android.app.Application
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.core.app.ApplicationProvider
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.utils.ShopUtil
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn

/**
 * Online pay: the shop's channels for the pay type are listed, a payment is made on the channel
 * chosen (its QR code shown for the customer to scan, as the server serves it) and its result is
 * polled from the server: a refusal shows why (a paid one: BillActivityTest, from the bill's QR cell).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnlinePayTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1")
        backend.onlinePay.putChannels("shop-1", "merchantQRCode", listOf(
            mapOf("method_id" to "m-ali", "name" to "Alipay"),
            mapOf("method_id" to "m-wx", "name" to "WeChat Pay"),
        ))
    }

    private fun payingOnWeChat(orderId: String): OnlinePayViewModel {
        val graph = CheckoutGraph(app)
        val pay = graph.viewModel(OnlinePayViewModel::class.java)
        val pre = graph.preCheckedOut(backend, "shop-1", orderId, 2500L)
        pay.startPayment("merchantQRCode", orderId, 2500L, pre, pre)
        CheckoutGraph.awaitOnMain("the channels") { pay.paymentChannels.takeIf { it.size == 2 } }
        pay.createOnlineOrder(pay.paymentChannels.single { it.name == "WeChat Pay" }.methodId!!, context = app)
        CheckoutGraph.awaitOnMain("the payment") { pay.createOrderModel }
        return pay
    }

    @Test
    fun aRefusedPaymentShowsWhy() {
        val pay = payingOnWeChat("order-2")

        backend.onlinePay.customerPaymentFailed("order-2", "card declined")
        CheckoutGraph.awaitOnMain("the refused result") { pay.paidFail.value.takeIf { it } }
        assertEquals("card declined", pay.errorMessage.value)
        assertFalse(pay.paidFinish.value)
    }

    @Test
    fun theQrCodeShownIsThatOfThePayment() {
        val pay = payingOnWeChat("order-3")

        val qr = CheckoutGraph.awaitOnMain("the QR code") { pay.qrImage.value }.asAndroidBitmap()
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals("order_id=order-3&pre_checkout_id=${pay.preCheckoutRecordId}&amount=2500", text)
    }
}
