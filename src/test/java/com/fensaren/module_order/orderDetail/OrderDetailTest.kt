package com.fensaren.module_order.orderDetail

import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.fensaren.module_order.R
import milaNix.OrderDetailShopCartView
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.blankj.utilcode.util.GsonUtils
import preference.PreferenceStore
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.new_ui.NewHomeViewModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import login.LoginService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import printnet.PrintApiFactory

/**
 * An order's detail (the table order detail page): the home's order card opens it by its route
 * with the order the server holds, its table, diner count and sub-orders, and the new sub-orders
 * sent from a table's QR menu are confirmed at once, after which they count among the order's
 * sub-orders, or rejected at once by a staff member allowed to cancel; cancelling the order takes
 * the same permission; one of a line's three dishes returned leaves the line left two thirds of its
 * amount, and two items on the bottom bar; an order the server does not know leaves the page without a detail.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderDetailTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        // o2oms calls (the sub-order confirm) need a signed-in app token.
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
        backend.checkout.putCheckoutOrder("shop-1", "order-7", mapOf(
            "order_id" to "order-7", "order_type" to "in-store", "status" to "UNPAID",
            "table" to mapOf("table_id" to "table-3", "table_num" to "T3"),
            "quantity" to mapOf("number_of_diners" to 3),
            "his_sub_orders" to listOf(subOrder("sub-1", dish("d-1"), dish("d-2"))),
            "new_sub_orders" to listOf(subOrder("sub-2", dish("d-3"))),
        ))
    }

    private fun subOrder(id: String, vararg dishes: Map<String, Any?>) =
        mapOf("id" to id, "parent_order_id" to "order-7", "dishes_items" to dishes.toList())

    private fun dish(id: String) = mapOf("id" to id, "spu_name" to id, "status" to "normal", "quantity" to 1)

    /** The view model as the graph's view-model case (50) makes it. */
    private fun orderDetailViewModel(): OrderDetailViewModel {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        return OrderDetailViewModel(
            component.createShopRepository(),
            component.provider12.get() as LoginService,
            PrintRepository(PrintApiFactory.provide(component.module20)),
            component.createPrinterRepository(),
            graph.createDishRepository(),
            component.createOrderRepository(),
            graph.createCRMRepository(),
            graph.createTableRepository(),
            graph.createCloudPrinterRepository(),
            graph.createBarTabRepository(),
            component.createPrintServiceHelper(),
            graph.createCheckoutRepository(),
            component.provider7.get() as PrintStatusWorkListRepository,
        )
    }

    @Test
    fun theHomesOrderCardOpensTheDetailWhoseNewSubOrdersAreConfirmedAtOnce() {
        HomeGraph.viewModel(app, NewHomeViewModel::class.java).openOrderDetail(OngoingOrderItemModel(
            order_id = "order-7", order_type = "in-store", table_num = "T3", table_id = "table-3"))
        val intent = awaitStartedActivity("the order detail")
        assertEquals(TableOrderDetailActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(TableOrderDetailActivity::class.java, intent).setup()
        val detail = ViewModelProvider(screen.get())[OrderDetailViewModel::class.java]
        val order = awaitOnMain("the order's detail") { detail.orderDetail.value }
        assertEquals("T3", detail.tableNo.value)
        assertEquals(3, detail.peopleCount().value)
        assertEquals(listOf("d-1", "d-2"), order.hisSubOrders!!.flatMap { it.dishesItems!! }.map { it.id })
        // The screen's clock is driven here: a spinner shown while the detail loads never lets Compose idle.
        compose.mainClock.autoAdvance = false
        awaitOnMain("the new sub-order's dish shown") {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText("d-3", substring = true).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
        }

        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        val reloaded = awaitOnMain("the detail reloaded") {
            detail.orderDetail.value?.takeIf { it.newSubOrders.isNullOrEmpty() }
        }
        assertEquals(listOf("sub-1", "sub-2"), reloaded.hisSubOrders!!.map { it.id })
        assertEquals(listOf(mapOf("action" to "confirm", "order_id" to "order-7", "sub_order_list" to listOf("sub-2"))),
            backend.checkout.batchSubOrders())
        screen.pause().stop().destroy()
    }

    /**
     * One of a line's three dishes returned from the ordered tab (the dish, Cancel product, the
     * dialog's count lowered to 1, Confirm): the line left shows two thirds of its amount, and the
     * bottom bar counts the two still ordered.
     */
    @Test
    fun oneOfThreeReturnedLeavesTheLineTwoThirdsOfItsAmount() {
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "staff-1", shopId = "shop-1",
            permissions = listOf("cancel_product")))))
        backend.checkout.putCheckoutOrder("shop-1", "order-8", mapOf("order_id" to "order-8", "order_type" to "in-store",
            "status" to "UNPAID", "table" to mapOf("table_id" to "table-3", "table_num" to "T3"),
            "his_sub_orders" to listOf(mapOf("id" to "sub-8", "parent_order_id" to "order-8", "dishes_items" to listOf(
                mapOf("id" to "n-1", "spu_name" to "Noodles", "status" to "normal", "quantity" to 3, "fare" to mapOf("sub_total" to 4200)))))))
        HomeGraph.viewModel(app, NewHomeViewModel::class.java).openOrderDetail(OngoingOrderItemModel(
            order_id = "order-8", order_type = "in-store", table_num = "T3", table_id = "table-3"))
        val screen = Robolectric.buildActivity(TableOrderDetailActivity::class.java, awaitStartedActivity("the order detail")).setup()
        compose.mainClock.autoAdvance = false
        val shown = { text: String -> awaitOnMain(text) {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
        } }
        shown("Noodles")
        compose.onAllNodesWithText("Noodles").onLast().performClick()
        shown(app.getString(R.string.order_cancel_product))
        compose.onNodeWithText(app.getString(R.string.order_cancel_product)).performClick()
        for (count in listOf("3", "2")) {
            shown(count)
            compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(count)) and hasAnyAncestor(isDialog())).onFirst().performClick()
        }
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()

        shown(PriceFormatter.formatWithCurrency(2800))
        shown(app.getString(R.string.common_total) + " (2 ${app.getString(R.string.items)})")
        screen.pause().stop().destroy()
    }

    /** A weighed dish with no weight stored yet opens its panel with Save held back. */
    @Test
    fun aWeighedDishWithNoStoredWeightOpensItsPanelWithSaveHeldBack() {
        backend.checkout.putCheckoutOrder("shop-1", "order-9", mapOf("order_id" to "order-9", "order_type" to "in-store",
            "status" to "UNPAID", "table" to mapOf("table_id" to "table-3", "table_num" to "T3"),
            "his_sub_orders" to listOf(mapOf("id" to "sub-9", "parent_order_id" to "order-9", "dishes_items" to listOf(
                mapOf("id" to "w-1", "spu_name" to "Prawns", "status" to "normal", "quantity" to 1, "is_weight_dishes" to true,
                    "weight_unit" to "kg", "fare" to mapOf("sub_total" to 3000)))))))
        HomeGraph.viewModel(app, NewHomeViewModel::class.java).openOrderDetail(OngoingOrderItemModel(
            order_id = "order-9", order_type = "in-store", table_num = "T3", table_id = "table-3"))
        val screen = Robolectric.buildActivity(TableOrderDetailActivity::class.java, awaitStartedActivity("the order detail")).setup()
        compose.mainClock.autoAdvance = false
        val shown = { text: String -> awaitOnMain(text) {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
        } }
        shown("Prawns")
        compose.onAllNodesWithText("Prawns", substring = true).onLast().performClick()
        shown(app.getString(R.string.common_save))
        compose.onNodeWithText(app.getString(R.string.common_save)).assertIsNotEnabled()
        screen.pause().stop().destroy()
    }

    @Test
    fun anOrderTheServerDoesNotKnowLeavesNoDetail() {
        val detail = orderDetailViewModel()
        detail.orderId.value = "order-404"
        detail.loadOrder()
        awaitOnMain("the load to end") { detail.loadState.value.takeIf { it == LoadState.Completed } }
        assertNull(detail.orderDetail.value)
    }

    /**
     * Cancelling the order (with the cancel dialog's reason) takes the cancel-order permission:
     * without it the cancel waits for a granter's PIN and nothing is sent; with it the server
     * cancels the order.
     */
    @Test
    fun cancellingTheOrderTakesTheCancelPermission() {
        backend.orders.putOrder("shop-1", mapOf("order_id" to "order-7", "status" to "UNPAID"))
        val detail = orderDetailViewModel()
        detail.initData("order-7", "to_pay", "table-3", "T3", "", true, "in-store", "merchant", null, null, null, null)
        awaitOnMain("the order's detail") { detail.orderDetail.value }

        detail.cancelOrder("sold_out", "Sold out")
        awaitOnMain("the granter's PIN asked for") { detail.isBillRequested.value.takeIf { it } }
        assertEquals(emptyList<Any>(), backend.orders.cancels())

        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "staff-1", shopId = "shop-1",
            permissions = listOf("cancel_order")))))
        detail.cancelOrder("sold_out", "Sold out")
        awaitOnMain("the order cancelled") { backend.orders.statusOf("shop-1", "order-7").takeIf { it == "CANCELLED" } }
    }

    /**
     * With the cancel-order permission the cart panel's "to confirm" bar rejects every new
     * sub-order at once (after its warning); the order keeps its earlier sub-order, and the
     * ordered tab that follows offers checkout.
     */
    @Test
    fun aStaffMemberAllowedToCancelRejectsTheNewSubOrders() {
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1",
            permissions = listOf("cancel_order"))
        val detail = orderDetailViewModel()
        detail.initData("order-7", "ordering", "table-3", "T3", "", true, "in-store", "merchant", null, null, null, null)
        awaitOnMain("the order's detail") { detail.orderDetail.value }
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { OrderDetailShopCartView(detail) } }
        assertEquals("to_confirm", detail.orderStatusState.value)

        compose.onNodeWithText(app.getString(R.string.common_cancel)).performClick()
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()
        val reloaded = awaitOnMain("the detail reloaded") {
            detail.orderDetail.value?.takeIf { it.newSubOrders.isNullOrEmpty() }
        }
        assertEquals(listOf("sub-1"), reloaded.hisSubOrders!!.map { it.id })
        assertEquals("cancel", backend.checkout.batchSubOrders().single()["action"])
        assertEquals("to_pay", detail.orderStatusState.value)
        compose.onNodeWithText(app.getString(R.string.order_checkout)).assertExists()
    }
}
