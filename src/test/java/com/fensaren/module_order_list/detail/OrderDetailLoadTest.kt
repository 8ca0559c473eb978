package com.fensaren.module_order_list.detail

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.pricing.PaymentChannels
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * An in-store order's detail as its detail screen opens it (InStoreHistoryDetailActivity:
 * OrderDetailViewModel.initPage with the order id): the order the server holds for the shop is
 * shown with its status and total; an order the server doesn't hold for the shop closes the page.
 * The payment-change picker's names are the shop's open channels, even on its first opening.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class OrderDetailLoadTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        ShopUtil.paymentConfiguration = PaymentConfigurationModel()
        ShopSettingsState.shopOperateSettingFlow.value = null
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP, supplierId = "supplier-1")
        backend.checkout.putCheckoutOrder(SHOP, "A-1", mapOf(
            "order_id" to "A-1", "order_type" to "in-store", "status" to "PAID",
            "fare" to mapOf("receivable_total" to 3500L),
        ))
        backend.checkout.putCheckoutOrder("shop-2", "B-1", mapOf(
            "order_id" to "B-1", "order_type" to "in-store", "status" to "PAID",
        ))
    }

    @Test
    fun theOrdersDetailShowsAndAnOrderNotHeldClosesThePage() {
        val detail = CheckoutGraph(app).viewModel(OrderDetailViewModel::class.java)
        detail.initPage(orderId = "A-1", refund = false)
        CheckoutGraph.awaitOnMain("the detail") { (detail.detailLoadState == LoadState.Completed).takeIf { it } }
        assertEquals("A-1", detail.orderDetail3.orderId)
        assertEquals("PAID", detail.statusState.value)
        assertEquals(3500L, detail.orderDetail3.fare.receivable_total)
        assertTrue(detail.detailLoaded)

        val other = CheckoutGraph(app).viewModel(OrderDetailViewModel::class.java)
        val events = mutableListOf<EventModel>()
        CoroutineScope(Dispatchers.Main).launch { other.eventFlow.collect { events.add(it) } }
        shadowOf(Looper.getMainLooper()).idle()
        other.initPage(orderId = "B-1", refund = false)
        CheckoutGraph.awaitOnMain("the page closing") { events.firstOrNull() }
        assertEquals(listOf("event_finish_order_detail_page" to "B-1"), events.map { it.event to it.data })
        assertFalse(other.detailLoaded)
        assertEquals(LoadState.Loading, other.detailLoadState)
    }

    @Test
    fun theChangePickersNamesAreTheShopsOpenChannelsOnItsFirstOpening() {
        BackendStandIn.shared().checkout.putPaymentSetting(SHOP, mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true))))
        ShopUtil.paymentConfiguration = null
        val detail = CheckoutGraph(app).viewModel(OrderDetailViewModel::class.java)
        detail.initPage(orderId = "A-1", refund = false)
        var names: List<String>? = null
        CoroutineScope(Dispatchers.Main.immediate).launch { names = detail.getPaymentChannelNames() }
        assertEquals(listOf(PaymentChannels.getPayChannelLabel("cash", "cash")), CheckoutGraph.awaitOnMain("the names") { names })
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
