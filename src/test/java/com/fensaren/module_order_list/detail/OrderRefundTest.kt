package com.fensaren.module_order_list.detail

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.shop.model.AutoPrintCondition
import com.fensaren.data.shop.model.AutoPrintReceipt
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ReceiptPrintSetting
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Refunding a whole paid order from the order history (the refund dialog's reason, method and
 * confirm): the refund goes to the server with the reason chosen and the order becomes refunded;
 * an order the server won't refund (already refunded) shows the refusal and keeps the dialog open;
 * staff without the refund permission are asked for a manager's PIN and nothing is sent. The
 * detail's print button reprints the checkout receipt of each payment record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class OrderRefundTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP, supplierId = "supplier-1")
        backend.orders.putOrder(SHOP, mapOf("order_id" to "A-1", "status" to "PAID", "create_at" to 1_000L))
        backend.orders.putOrder(SHOP, mapOf("order_id" to "A-2", "status" to "REFUNDED", "create_at" to 2_000L))
        backend.orders.putOrder(SHOP, mapOf("order_id" to "A-3", "status" to "PAID", "create_at" to 3_000L))
    }

    private fun user(vararg permissions: String) = PreferenceStore.put(app, "user",
        GsonUtils.toJson(UserInfo(user = User(userId = "staff-1", shopId = SHOP, permissions = permissions.toList()))))

    /** The detail of [orderId] as shown, with cash as the shop's refund method, and its refund dialog open. */
    private fun open(graph: CheckoutGraph, orderId: String): Pair<OrderDetailViewModel, OrderOperationViewModel> {
        val detail = graph.viewModel(OrderDetailViewModel::class.java)
        val operation = graph.viewModel(OrderOperationViewModel::class.java)
        detail.orderDetailId = orderId
        detail.orderDetail3 = OrderDetailModel(orderId = orderId)
        detail.payChannelList.add(PayChannelListModel(enum = "cash", is_enum = true, is_open = true, name = "Cash"))
        operation.refundOrder(detail.currentOrderDetail)
        operation.reasonIndex.value = 1
        operation.refundChannelIndex = 0
        return detail to operation
    }

    @Test
    fun aPaidOrderIsRefundedAndARefusalIsShown() {
        user("refund")
        val graph = CheckoutGraph(app)
        val (detail, operation) = open(graph, "A-1")
        assertTrue(operation.isProcessing)

        operation.checkPermissionOrderRefund(app, detail)
        CheckoutGraph.awaitOnMain("the refund") {
            (backend.orders.statusOf(SHOP, "A-1") == "REFUNDED" && !operation.isProcessing && !operation.showProgress.value)
                .takeIf { it }
        }
        assertEquals(listOf("A-1"), backend.orders.refunds().map { it["order_id"] })
        assertEquals("service_time_too_long", backend.orders.refunds().single()["refund_reason"])
        assertEquals("cash", backend.orders.refunds().single()["refund_channel"])

        val (again, refused) = open(graph, "A-2")
        refused.checkPermissionOrderRefund(app, again)
        CheckoutGraph.awaitOnMain("the refusal") { refused.showRefundFailure.value.takeIf { it } }
        assertEquals("order can't be refunded", refused.errorMessage.value)
        assertTrue(refused.isProcessing)
        assertFalse(refused.showProgress.value)
        assertEquals(1, backend.orders.refunds().size)
    }

    @Test
    fun withoutThePermissionAManagersPinIsAskedFor() {
        user("check_out")
        val (detail, operation) = open(CheckoutGraph(app), "A-3")
        operation.checkPermissionOrderRefund(app, detail)
        CheckoutGraph.awaitOnMain("the PIN dialog") { operation.showRefundPinDialog.value.takeIf { it } }
        assertEquals(emptyList<Any>(), backend.orders.refunds())
        assertEquals("PAID", backend.orders.statusOf(SHOP, "A-3"))
    }

    @Test
    fun theCheckoutReceiptOfEachPaymentIsReprinted() {
        // The shop prints checkout receipts (a reprint names no order source).
        ShopUtil.companySetting = CompanySettingModel(receipt_print_setting = ReceiptPrintSetting(
            auto_print_conditions_v2 = listOf(AutoPrintCondition(name = "", print_receipts = listOf(
                AutoPrintReceipt(name = "checkout", is_open = true, trigger_points = listOf("checkout")))))))
        while (WebSocketHub.retryPrintChannel.tryReceive().isSuccess) { }
        val operation = CheckoutGraph(app).viewModel(OrderOperationViewModel::class.java)
        operation.printAllCheckoutRecord("A-1", listOf(PayRecord("r-1"), PayRecord(""), PayRecord("r-2")))
        val jobs = mutableListOf<CustomData>()
        CheckoutGraph.awaitOnMain("the reprint jobs") {
            WebSocketHub.retryPrintChannel.tryReceive().getOrNull()?.let { jobs.add(it) }
            jobs.takeIf { it.size == 2 }
        }
        ShopUtil.companySetting = null
        assertEquals(listOf("checkout" to "r-1", "checkout" to "r-2"), jobs.map { it.printType to it.subOrderId })
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
