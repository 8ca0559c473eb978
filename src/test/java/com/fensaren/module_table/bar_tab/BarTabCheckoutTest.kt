package com.fensaren.module_table.bar_tab

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.common.util.PriceFormatter
import app.nav.table.TableNavigator
import app.order.navigation.OrderNavigator
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_checkout.BillActivity
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_order.common_order.CommonOrderActivity
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.TableOrderDetailActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * A bar tab's order paid by the tab's card pre-auth, on the one state the server keeps: tab "Ann"
 * opened with a 50.00 pre-auth and no order; its card on the tab list opens the order screen,
 * where a Green Tea is its first round (the tab's order), and a second is ordered on that order's
 * detail; "Order checkout" opens its bill, whose only option is the pre-auth; the checkout button
 * opens the capture-or-void chooser. Captured, the server takes the bill's 6.00 from the pre-auth,
 * the order is paid and the bill shows its paid page; voided, the pre-auth is released and the
 * bill offers the shop's payments. A tab is renamed from its order detail (its order type), a name
 * another open tab has refused.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarTabCheckoutTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val tea = DishModelEntity(id = "tea", name = "Green Tea", spec_type = "single",
        sku_list = listOf(SkuModel(id = "cup", sale_price = 300, stock_status = "in_stock")))

    @Before
    fun shop() {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        val permissions = listOf("place_order", "check_out", "cash_checkout")
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = SHOP_ID, permissions = permissions))))
        ShopSettingsState.userFlow.value = User(userId = "u-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID, permissions = permissions)
        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        backend.putShopSetting(SHOP_ID, "bar_tab_setting", mapOf("is_open" to true))
        backend.putShopSetting(SHOP_ID, "menu", listOf(mapOf("category_id" to "c-1", "name" to "Drinks", "dishes_list" to listOf(tea))))
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
        )))
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
    }

    private fun tab(name: String) = backend.tables.barTab(SHOP_ID, name)

    /** Tab [name]'s order detail, as its card on the bar-tab list opens it. */
    private fun openTabOrder(name: String): ActivityController<TableOrderDetailActivity> {
        shadowOf(app).clearNextStartedActivities()
        OrderNavigator.navigateToOrderDetail("", "to_pay", tab(name)!!["order_id"] as String, barTabId = tab(name)!!["id"] as String, barTabName = name)
        val screen = Robolectric.buildActivity(TableOrderDetailActivity::class.java, awaitStartedActivity("the tab's order")).setup()
        awaitOnMain("the tab's order detail") { ViewModelProvider(screen.get())[OrderDetailViewModel::class.java].orderDetail.value?.bar_tab_info }
        return screen
    }

    /** The clocks driven while [probe] waits (the tab list's and order screen's spinners never let Compose idle). */
    private fun <T : Any> onScreen(what: String, probe: () -> T?): T = awaitOnMain(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
        probe()
    }

    /** A Green Tea tapped on the menu and placed. */
    private fun orderTea() {
        compose.onAllNodesWithText("Green Tea").onFirst().performClick()
        onScreen("the tea in the cart") { true.takeIf { compose.onAllNodesWithText(app.getString(com.fensaren.module_order.R.string.place_order)).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText(app.getString(com.fensaren.module_order.R.string.place_order)).performClick()
    }

    /**
     * Tab [name] opened with a 50.00 pre-auth and no order: its card on the tab list opens the
     * order screen, where a Green Tea is its first round, the tab's order ([preAuth] false: no pre-auth).
     */
    private fun firstRound(name: String, preAuth: Boolean = true) {
        if (preAuth) backend.tables.openBarTab(SHOP_ID, name, 5_000) else backend.tables.openBarTab(SHOP_ID, name)
        compose.mainClock.autoAdvance = false
        TableNavigator.navigateToBarTabList()
        val list = Robolectric.buildActivity(BarTabListActivity::class.java, awaitStartedActivity("the tab list")).setup()
        onScreen("the tab's card") { compose.onAllNodesWithText(name).fetchSemanticsNodes().firstOrNull() }
        compose.onAllNodesWithText(name).onFirst().performClick()
        val intent = awaitStartedActivity("the tab's order screen")
        list.pause().stop().destroy()
        val screen = Robolectric.buildActivity(CommonOrderActivity::class.java, intent).setup()
        onScreen("the menu") { compose.onAllNodesWithText("Green Tea").fetchSemanticsNodes().firstOrNull() }
        orderTea()
        onScreen("the first round, the tab's order") { tab(name)!!["amount"].takeIf { it == 300L } }
        screen.pause().stop().destroy()
        compose.mainClock.autoAdvance = true
    }

    /**
     * Tab [name]'s first round, then a second Green Tea ordered on its order's detail, which checks
     * the order out ("Order checkout"); on its bill the pre-auth option is checked out: the chooser.
     */
    private fun chooserOfTab(name: String): BillViewModel {
        firstRound(name)
        val detail = openTabOrder(name)
        // The menu's Green Tea, left of the first round's (which shows before the menu has loaded).
        awaitOnMain("the detail's menu") { compose.onAllNodesWithText("Green Tea").fetchSemanticsNodes().takeIf { it.size == 2 } }
        orderTea()
        val checkout = app.getString(com.fensaren.module_order.R.string.order_checkout)
        // The detail reloads the order with both rounds, and offers its checkout again.
        awaitOnMain("the second round on the tab's order") {
            ViewModelProvider(detail.get())[OrderDetailViewModel::class.java].orderDetail.value?.hisSubOrders
                ?.takeIf { it.size == 2 && compose.onAllNodesWithText(checkout).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNodeWithText(checkout).performClick()
        val intent = awaitStartedActivity("the tab's bill")
        assertEquals(BillActivity::class.java.name, intent.component?.className)
        detail.pause().stop().destroy()
        val bill = Robolectric.buildActivity(BillActivity::class.java, intent).setup().get().billViewModel
        awaitOnMain("the bill paid from the pre-auth") { bill.checkoutDetailState.value?.takeIf { bill.orderDetail?.bar_tab_info?.checkout_info != null } }
        compose.onNode(hasText(app.getString(R.string.bar_tab_pre_auth)) and hasClickAction()).performClick()
        compose.onNode(hasText(app.getString(R.string.bill_checkout) + ":", substring = true)).performClick()
        compose.onNodeWithText(app.getString(R.string.bar_tab_pre_auth_capture)).assertExists()
        return bill
    }

    private fun confirmInDialog() =
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun aTabsOrderIsPaidByCapturingItsPreAuth() {
        chooserOfTab("Ann")
        compose.onNodeWithText(app.getString(R.string.bar_tab_pre_auth_capture)).performClick()
        confirmInDialog()
        val orderId = tab("Ann")!!["order_id"] as String
        // The server pays the order from the pre-auth, then records what it captured.
        val preAuth = awaitOnMain("the pre-auth captured") {
            ((tab("Ann")!!["pre_auth_list"] as List<*>).single() as Map<*, *>).takeIf { it["captured_amount"] != null }
        }
        assertEquals(listOf("capture", 600L), listOf(preAuth["status"], preAuth["captured_amount"]))
        assertEquals("PAID", backend.orders.statusOf(SHOP_ID, orderId))
        assertEquals("closed", tab("Ann")!!["status"])
        awaitOnMain("the paid page") { compose.onAllNodesWithText(app.getString(R.string.bill_checkout_success)).fetchSemanticsNodes().firstOrNull() }
    }

    @Test
    fun aVoidedPreAuthLeavesTheBillToBePaidOtherwise() {
        val bill = chooserOfTab("Bo")
        compose.onNodeWithText(app.getString(R.string.bar_tab_void_pre_auth)).performClick()
        confirmInDialog()
        awaitOnMain("the pre-auth released on the bill") { bill.orderDetail?.bar_tab_info?.takeIf { it.status == "none" } }
        assertEquals(listOf("void"), (tab("Bo")!!["pre_auth_list"] as List<*>).map { (it as Map<*, *>)["status"] })
        assertEquals("UNPAID", backend.orders.statusOf(SHOP_ID, tab("Bo")!!["order_id"] as String))
        compose.onAllNodesWithText("Cash")[0].assertExists()
    }

    /** A tab without a pre-auth has none to go over: its first round is placed with no reminder. */
    @Test
    fun aTabWithoutAPreAuthTakesItsFirstRoundWithNoReminder() = firstRound("Cy", preAuth = false)

    /** The tab list's card of a tab without a pre-auth shows its order's total under "Order". */
    @Test
    fun aTabWithoutAPreAuthShowsItsOrdersTotalOnTheTabList() {
        firstRound("Cy", preAuth = false)
        compose.mainClock.autoAdvance = false
        TableNavigator.navigateToBarTabList()
        Robolectric.buildActivity(BarTabListActivity::class.java, awaitStartedActivity("the tab list")).setup()
        onScreen("Cy's order total on its card") {
            compose.onAllNodesWithText(PriceFormatter.formatWithCurrency(300L)).fetchSemanticsNodes().firstOrNull()
        }
    }

    @Test
    fun aTabIsRenamedToANameNoOtherOpenTabHas() {
        firstRound("Ann")
        backend.tables.openBarTab(SHOP_ID, "Bob")
        val detail = openTabOrder("Ann")

        // The tab's order type in the cart's header opens the rename dialog; an open tab's name is refused.
        compose.onAllNodes(hasText(app.getString(R.string.bar_tab_bar_tab)) and hasClickAction()).onLast().performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Bob")
        confirmInDialog()
        awaitOnMain("the name refused") { compose.onAllNodesWithText(app.getString(R.string.bar_tab_exist_same_bar_tab), substring = true).fetchSemanticsNodes().firstOrNull() }
        assertEquals(listOf("Ann", "Bob"), backend.tables.barTabs(SHOP_ID).keys.toList())
        compose.onNodeWithText(app.getString(R.string.bar_tab_rename)).performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Annie")
        confirmInDialog()
        awaitOnMain("Ann's tab renamed") { tab("Annie") }
        assertEquals(null, tab("Ann"))
        val orderDetail = ViewModelProvider(detail.get())[OrderDetailViewModel::class.java]
        awaitOnMain("the order's tab name") { orderDetail.barTabName().value?.takeIf { it == "Annie" } }
        detail.pause().stop().destroy()
    }
}
