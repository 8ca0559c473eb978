package com.fensaren.module_checkout.online_pay

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.event.EventFlowHolder
import app.settings.ShopSettingsState
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Online pay with the customer's code: the code that the scan page reads comes back to the online
 * payment page and pays through the channel chosen there, the page waiting until the customer's
 * wallet confirms; the scan page's exit closes the online payment too (back to the checkout).
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnlinePayScanCodeTest : StartTestBase() {

    /** The frame that the paused clock held back runs, or no later screen in this JVM would draw (MainScreenTestBase). */
    @After
    fun framesAsBefore() {
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun theCustomersCodeReadOnTheScanPagePaysThroughTheChosenChannelOnceTheWalletConfirms() {
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID)
        backend.onlinePay.putChannels(SHOP_ID, "customerQRCode", listOf(
            mapOf("method_id" to "m-ali", "name" to "Alipay"),
            mapOf("method_id" to "m-wx", "name" to "WeChat Pay"),
        ))
        val pre = CheckoutGraph(app).preCheckedOut(backend, SHOP_ID, "order-9", 2500L)
        EventFlowHolder.events.value = null
        val intent = Intent(app, OnlinePayActivity::class.java)
            .putExtra("payType", "customerQRCode")
            .putExtra("orderId", "order-9")
            .putExtra("payablePrice", 2500L)
            .putExtra("preCheckoutRecordId", pre)
            .putExtra("checkoutRecordId", pre)
        val page = Robolectric.buildActivity(OnlinePayActivity::class.java, intent).setup().get()
        val pay = ViewModelProvider(page)[OnlinePayViewModel::class.java]
        awaitOnMain("the channels") { pay.paymentChannels.takeIf { it.size == 2 } }
        pay.selectedChannel = pay.paymentChannels.single { it.name == "WeChat Pay" }

        // The page's countdown goes with the clock as its polls do: frames run as the clock moves.
        ShadowChoreographer.setPaused(true)
        EventFlowHolder.events.value = EventModel("event_scan_success", "CUST-7")
        val created = awaitOnMain("the payment") { backend.onlinePay.created().singleOrNull() }
        assertEquals(listOf("order-9", "m-wx", "CUST-7", pre),
            listOf(created.orderId, created.methodId, created.authorizationCode, created.preCheckoutId))
        // The wallet confirms two seconds later; the page asks each second meanwhile (its clock runs on).
        thread { Thread.sleep(2_000); backend.onlinePay.customerPaid("order-9") }
        CheckoutGraph.awaitOnMain("the paid dialog", 20_000) { pay.paidFinish.value.takeIf { it } }
        assertEquals("PAID", backend.orders.statusOf(SHOP_ID, "order-9"))

        EventFlowHolder.events.value = EventModel("event_scan_back_to_checkout")
        awaitOnMain("the online payment closed") { page.isFinishing.takeIf { it } }
    }
}
