package com.fensaren.module_order.orderDetail

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.fensaren.module_order.R
import milaNix.OrderDetailShopCartView
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph.Companion.awaitOnMain
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_printer.printer.repository.PrintRepository
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import login.LoginService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printnet.PrintApiFactory
import stubs.backend.BackendStandIn

/**
 * An order's detail (the table order detail page's view model): the order the server holds is
 * loaded with its table, diner count and sub-orders, and a new sub-order sent from a table's QR
 * menu is accepted, after which it counts among the order's sub-orders; an order the server does
 * not know leaves the page without a detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35], qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderDetailTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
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
    fun theTableOrderLoadsAndItsNewSubOrderIsAccepted() {
        val detail = orderDetailViewModel()
        detail.initData(
            "order-7", "ordering", "table-3", "T3", "", true, "in-store", "merchant",
            null, null, null, null,
        )
        val order = awaitOnMain("the order's detail") { detail.orderDetail.value }
        assertEquals("T3", detail.tableNo.value)
        assertEquals(3, detail.peopleCount().value)
        assertEquals(listOf("d-1", "d-2"), order.hisSubOrders!!.flatMap { it.dishesItems!! }.map { it.id })
        assertEquals(listOf("sub-2"), order.newSubOrders!!.map { it.id })

        detail.acceptSubOrder()
        awaitOnMain("the sub-order accepted") { detail.subOrderHandled.value.takeIf { it } }
        val reloaded = awaitOnMain("the detail reloaded") {
            detail.orderDetail.value?.takeIf { it.newSubOrders.isNullOrEmpty() }
        }
        assertEquals(listOf("sub-1", "sub-2"), reloaded.hisSubOrders!!.map { it.id })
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
     * The cart panel opens on the new sub-order's "to confirm" tab; once it is accepted, the
     * ordered tab stays (the reload finds nothing new) and offers checkout.
     */
    @Test
    fun theCartPanelMovesToTheOrderedTabOnceTheNewSubOrderIsAccepted() {
        val detail = orderDetailViewModel()
        detail.initData("order-7", "ordering", "table-3", "T3", "", true, "in-store", "merchant", null, null, null, null)
        awaitOnMain("the order's detail") { detail.orderDetail.value }
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { OrderDetailShopCartView(detail) } }
        compose.onNodeWithText(app.getString(R.string.order_status_toConfirm)).assertExists()
        assertEquals("to_confirm", detail.orderStatusState.value)

        detail.acceptSubOrder()
        awaitOnMain("the detail reloaded") { detail.orderDetail.value?.takeIf { it.newSubOrders.isNullOrEmpty() } }
        compose.onNodeWithText(app.getString(R.string.order_status_ordered)).performClick()
        compose.waitForIdle()
        awaitOnMain("the ordered tab's reload") { detail.loadState.value.takeIf { it == LoadState.Completed } }
        assertEquals("to_pay", detail.orderStatusState.value)
        compose.onNodeWithText(app.getString(R.string.order_checkout)).assertExists()
    }
}
