package com.fensaren.module_delivery.order_list

import androidx.lifecycle.SavedStateHandle
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The delivery order list of the app's own online orders (Order Pin): each status's count of the
 * shop's open orders; accepting a new order, marking a prepared one ready and cancelling one with
 * a reason move it on at the backend and the counts follow; a step on an order whose status has
 * already changed is refused and leaves it as it is.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalriLioDeliveryOrderListTest : StartTestBase() {

    @Before
    fun signedInWithOrders() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        val orders = backend.delivery
        orders.addDeliveryOrder(SHOP_ID, "D-1", "calrilio", "to_accept", "self_delivery", "A01", 1_000).addItem("Satay", 2, 1500)
        orders.addDeliveryOrder(SHOP_ID, "D-2", "calrilio", "preparing", "self_pick_up", "A02", 2_000).addItem("Rice", 1, 500)
        orders.addDeliveryOrder(SHOP_ID, "D-3", "calrilio", "to_accept", "self_delivery", "A03", 3_000).addItem("Tea", 3, 300)
        orders.addDeliveryOrder(SHOP_ID, "D-4", "calrilio", "completed", "self_delivery", "A04", 4_000).addItem("Soup", 1, 900)
        orders.addDeliveryOrder("shop-2", "D-9", "calrilio", "to_accept", "self_delivery", "B01", 5_000).addItem("Noodles", 1, 700)
    }

    /** The list's view model as the program's graph makes it for the list's screens. */
    private fun orderList(): DeliveryOrderListViewModel {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        val provider = graph.getHiltViewModelMap()[DeliveryOrderListViewModel::class.java] as Provider<*>
        return provider.get() as DeliveryOrderListViewModel
    }

    /** The counts shown on the tabs: all, to accept, preparing, ready, out for delivery. */
    private fun DeliveryOrderListViewModel.shownCounts(expected: List<Int>): List<Int> {
        getOrderQuantityList()
        return awaitOnMain("the counts $expected") { orderCountsDisplay.toList().takeIf { it == expected } }
    }

    @Test
    fun acceptingMarkingReadyAndCancellingMoveTheOrdersOn() {
        val list = orderList()
        list.initPage(true)
        awaitOnMain("the list set up") { list.pagingDataFlow }
        assertEquals(listOf("all", "to_accept", "preparing", "ready", "out_of_delivery"), list.statusFilters.toList())
        assertEquals(listOf(3, 2, 1, 0, 0), list.shownCounts(listOf(3, 2, 1, 0, 0)))

        var accepted = false
        list.calriLioDeliveryOrderNextStep("D-1", "to_accept", onSuccess = { accepted = true })
        awaitOnMain("the acceptance") { true.takeIf { accepted } }
        assertEquals("preparing", backend.delivery.deliveryOrder("D-1").status)

        list.platform = "calrilio"
        list.orderId = "D-2"
        var ready = false
        list.setOrderReadyImpl(onSuccess = { ready = true })
        awaitOnMain("the order ready") { true.takeIf { ready } }
        assertEquals("ready", backend.delivery.deliveryOrder("D-2").status)

        var cancelled = false
        list.cancelCalriLioDeliveryOrder("D-3", "Out of tea", onSuccess = { cancelled = true })
        awaitOnMain("the cancellation") { true.takeIf { cancelled } }
        assertEquals("cancelled", backend.delivery.deliveryOrder("D-3").status)
        assertEquals("Out of tea", backend.delivery.deliveryOrder("D-3").cancelRemark)

        assertEquals(listOf(2, 0, 1, 1, 0), list.shownCounts(listOf(2, 0, 1, 1, 0)))
    }

    @Test
    fun aStepOnAnOrderThatHasMovedOnIsRefused() {
        val list = orderList()
        var failed = false

        list.calriLioDeliveryOrderNextStep("D-2", "to_accept", onFailure = { failed = true })

        awaitOnMain("the refusal") { true.takeIf { failed } }
        assertEquals("preparing", backend.delivery.deliveryOrder("D-2").status)
        assertEquals("to_accept", backend.delivery.deliveryOrder("D-1").status)
    }
}
