package com.fensaren.module_order_list.detail

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.paging.PagingSource
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.CheckoutService
import app.evlatra.OrderApi
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.data.order.data_source.HistoryOrderListPagingSource
import com.fensaren.module_checkout.view_model.OpenOrder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import com.fensaren.project_common.net.TokenManager
import instore.history.ui.InStoreHistoryDetailView
import kotlinx.coroutines.runBlocking
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import app.orderlist.filter.FilterLabelButton
import orderlist.filter.FilterMenu
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import order.unpaid.detail.UnPaidDetailView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Refunding a whole paid order from the order history (the refund dialog's reason, method and
 * confirm): the refund goes to the server with the reason chosen and the order becomes refunded;
 * an order the server won't refund (already refunded) shows the refusal and keeps the dialog open;
 * staff without the refund permission are asked for a manager's PIN and nothing is sent. An order
 * paid through the bill is refunded by bill from its detail's controls (a dish, then the rest; more
 * than was paid is refused, the server's message shown), partly refunded stays paid and listed, a tip
 * is entered on its payment and shown, and the history's pay channel filter lists only the orders of
 * the channel chosen. An unpaid order's Urge, on its unpaid detail, urges it.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35], qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderRefundTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private val retrofit get() = Retrofit.Builder().baseUrl(backend.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()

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
    fun anUnpaidOrdersUrgeUrgesIt() {
        backend.orders.putOrder(SHOP, mapOf("order_id" to "U-1", "status" to "UNPAID", "create_at" to 4_000L, "flag" to mapOf("is_urge" to false)))
        val graph = CheckoutGraph(app)
        val detail = graph.viewModel(OrderDetailViewModel::class.java)
        detail.loadOrderDetail("U-1", true)
        CheckoutGraph.awaitOnMain("the order's detail") { detail.detailRefreshing.takeIf { it } }
        show(ScreenOwner(detail, graph.viewModel(OrderOperationViewModel::class.java), graph.viewModel(UnpaidListViewModel::class.java),
            graph.viewModel(BillViewModel::class.java), graph.viewModel(CalculatorViewModel::class.java))) { UnPaidDetailView() }
        tap(app.getString(R.string.urge))
        assertEquals("U-1", CheckoutGraph.awaitOnMain("the urge") { backend.orders.urges().firstOrNull() })
    }

    /** The screen's view models: the graph's instances, any other made as the screen would. */
    private class ScreenOwner(vararg models: ViewModel) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        private val byClass: Map<Class<*>, ViewModel> = models.associateBy { it.javaClass }
        override val viewModelStore = ViewModelStore()
        override val defaultViewModelProviderFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.cast(byClass[modelClass] ?: modelClass.getDeclaredConstructor().newInstance())
        }
    }

    private fun show(owner: ScreenOwner, content: @androidx.compose.runtime.Composable () -> Unit) {
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { content() } }
        }
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun tapInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    private fun signIn() {
        TokenManager.markTokenValid()
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP, "1357", "Waiter", "login")))
    }

    /** O1 (noodles 12.00, tea 3.00 on one bill) paid in cash through the bill, its detail on the history's panel. */
    private fun openPaidOrder(): Pair<OrderDetailViewModel, OrderOperationViewModel> {
        user("refund")
        signIn()
        OpenOrder.put(backend, "O1", "O1-bill", "T1", 0, OpenOrder.dish("noodles", 1, 1200, 0), OpenOrder.dish("tea", 1, 300, 0))
        val paid = runBlocking {
            retrofit.create(CheckoutService::class.java).billCheckout(mapOf("shop_id" to SHOP, "order_id" to "O1",
                "bill_id" to "O1-bill", "amount" to 1500, "is_last_checkout" to true, "payment_channel" to "cash", "payment_method" to "cash"))
        }
        assertEquals(0, paid.code)
        val graph = CheckoutGraph(app)
        val detail = graph.viewModel(OrderDetailViewModel::class.java)
        val operation = graph.viewModel(OrderOperationViewModel::class.java)
        detail.initPage(orderId = "O1", refund = false)
        CheckoutGraph.awaitOnMain("the order's detail") { (detail.detailLoadState == LoadState.Completed && detail.hasOrderDetail()).takeIf { it } }
        show(ScreenOwner(detail, operation)) { InStoreHistoryDetailView() }
        return detail to operation
    }

    /** The bill refund from the detail's "Order refund": by items, the dishes [dishes], for the first reason. */
    private fun refundByItems(vararg dishes: String) {
        tap(app.getString(R.string.order_refund))
        tapInDialog(app.getString(R.string.bill_number_by_items))
        dishes.forEach { tapInDialog(it) }
        tapInDialog(app.getString(R.string.common_next))
        tapInDialog(app.getString(R.string.common_next))
        tapInDialog(app.getString(R.string.order_refund_order_wrong))
        tapInDialog(app.getString(R.string.common_next))
    }

    @Test
    fun aBillPaidOrderIsRefundedByBillInPartThenInFull() {
        openPaidOrder()
        // Every button of the top bar is on the panel (its last one, E invoice).
        compose.onNodeWithText(app.getString(R.string.e_invoice_e_invoice)).assertIsDisplayed()
        refundByItems("noodles")
        CheckoutGraph.awaitOnMain("the part refund") { backend.orders.billRefunds().takeIf { it.size == 1 } }
        tapInDialog(app.getString(R.string.common_confirm))

        // Partly refunded, the order stays paid: its detail, shown again, says so, and the history lists it.
        CheckoutGraph.awaitOnMain("the detail again") {
            compose.onAllNodesWithText(app.getString(R.string.order_status_partially_refunded)).fetchSemanticsNodes().firstOrNull()
        }
        assertEquals("PAID", backend.orders.statusOf(SHOP, "O1"))
        val history = CheckoutGraph(app).viewModel(InStoreHistoryViewModel::class.java).apply { initPage() }
        assertTrue("O1" in historyOrders(history) { history.pagingData != null })

        // The whole bill again is more than is left of its payment: the server's refusal is shown.
        tap(app.getString(R.string.order_refund))
        tapInDialog(app.getString(R.string.bill_number_entire_bill_check))
        tapInDialog(app.getString(R.string.common_next))
        tapInDialog(app.getString(R.string.order_refund_order_wrong))
        tapInDialog(app.getString(R.string.common_next))
        CheckoutGraph.awaitOnMain("the refusal") {
            compose.onAllNodes(hasText("refund amount above what was paid") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().firstOrNull()
        }
        tapInDialog(app.getString(R.string.got_it))
        assertEquals(1, backend.orders.billRefunds().size)

        refundByItems("tea")
        // The stand-in records the refund after it marks the order refunded: the wait is on the record.
        val refunds = CheckoutGraph.awaitOnMain("the refund of the rest") { backend.orders.billRefunds().takeIf { it.size == 2 } }
        assertEquals("REFUNDED", backend.orders.statusOf(SHOP, "O1"))
        assertEquals(listOf("items", "items"), refunds.map { it["refund_type"] })
        assertEquals(listOf(1200L, 300L), refunds.map { ((it["refund_transaction_list"] as List<*>).single() as Map<*, *>)["refund_amount"] })
        assertEquals(listOf("noodles", "tea"), refunds.map { ((it["refund_dishes_items"] as List<*>).single() as Map<*, *>)["id"] })
        assertEquals("order_wrong", refunds.first()["refund_reason"])
    }

    @Test
    fun aRefundByItemsStopsWhileItsPaymentGivesBackMoreThanTheItems() {
        openPaidOrder()
        tap(app.getString(R.string.order_refund))
        tapInDialog(app.getString(R.string.bill_number_by_items))
        tapInDialog("tea")
        tapInDialog(app.getString(R.string.common_next))
        // The payment's plus, the last icon in the dialog without text: all it took (15.00) for the
        // tea's 3.00. It gets no width with this build's placeholder strings, so its click action runs.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and !hasText("", substring = true))
            .onLast().performSemanticsAction(SemanticsActions.OnClick)
        tapInDialog(app.getString(R.string.common_next))

        // The step stays: no reason is asked for, and nothing is refunded.
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText(app.getString(R.string.order_refund_order_wrong))).fetchSemanticsNodes().isEmpty())
        assertEquals(emptyList<Any>(), backend.orders.billRefunds())
    }

    @Test
    fun aTipIsEnteredOnTheOrdersPayment() {
        val (detail, _) = openPaidOrder()
        val transaction = detail.orderDetail3.billList!!.single().transaction_list!!.single()
        tap(app.getString(R.string.end_tips_entry))
        tap("5")
        // The keypad's Done: the tall key (an icon) in the column right of the digits, below two others.
        compose.onNodeWithText("3").performTouchInput { click(Offset(width + 32.dp.toPx(), 210.dp.toPx())) }
        val tips = CheckoutGraph.awaitOnMain("the tip") { backend.checkout.tipsEntered().takeIf { it.isNotEmpty() } }
        assertEquals(transaction.trans_id, tips.single()["bill_transaction_id"])
        assertTrue((tips.single()["amount"] as Long) > 0L)
        // The dialog shows the tip once the detail is loaded again.
        CheckoutGraph.awaitOnMain("the tip shown") {
            compose.onAllNodes(hasText(app.getString(R.string.tips_tips) + ": ", substring = true)).fetchSemanticsNodes().firstOrNull()
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Test
    fun thePayChannelFilterListsTheOrdersOfTheChannelChosen() {
        ShopUtil.shopFullSetting = null
        backend.addShop(SHOP, "Corner Bistro", "supplier-1", "US", true)
        signIn()
        backend.putShopSetting(SHOP, "full_setting", mapOf("payment_setting" to mapOf("pay_channel_list" to listOf(
            mapOf("enum" to "cash", "name" to "Cash", "is_open" to true), mapOf("enum" to "stripe", "name" to "Stripe", "is_open" to true)))))
        backend.orders.putOrder(SHOP, mapOf("order_id" to "C-1", "status" to "PAID", "pay_channels" to listOf("cash"), "create_at" to 4_000L))
        backend.orders.putOrder(SHOP, mapOf("order_id" to "S-1", "status" to "PAID", "pay_channels" to listOf("stripe"), "create_at" to 5_000L))
        val history = CheckoutGraph(app).viewModel(InStoreHistoryViewModel::class.java)
        history.initPage()
        CheckoutGraph.awaitOnMain("the shop's channels") { history.payChannels.takeIf { it.size == 2 } }
        // The history filter bar's pay channel box (its date picker needs the history's fragment).
        show(ScreenOwner(history)) {
            ExposedDropdownMenuBox(history.filterStates[3].value, { history.filterStates[3].value = !history.filterStates[3].value }) {
                FilterLabelButton(history.filterLabel.value, history.filterStates[3].value)
                FilterMenu(history, 3)
            }
        }

        tap(app.getString(R.string.common_all))
        tap(app.getString(R.string.print_cash))
        assertEquals(listOf("C-1"), historyOrders(history) { history.filterValues == listOf("cash") })
    }

    /** The orders the history's list loads (its paging source over the history's query), once [ready]. */
    private fun historyOrders(history: InStoreHistoryViewModel, ready: () -> Boolean) = CheckoutGraph.awaitOnMain("the history's orders") {
        runBlocking {
            (HistoryOrderListPagingSource(retrofit.create(OrderApi::class.java), history.extras, 20).load(PagingSource.LoadParams.Refresh(null, 20, false))
                as PagingSource.LoadResult.Page).data.map { it.order_id }
        }.takeIf { ready() }
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
