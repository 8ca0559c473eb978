package com.fensaren.module_delivery.order_list

import android.os.Looper
import app.events2.EventBusHolder
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.connectRealtime
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import delivery.DeliveryNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The app's own online orders screen (route /module_delivery/calrilio_delivery_order_list): all
 * the shop's open Order Pin orders, oldest first; an order the backend announces over the socket
 * shows without any tap, and the home screen's shortcut to a status (an unknown status is ignored)
 * switches the list to that tab.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalriLioDeliveryOrderListFragmentTest : StartTestBase() {

    @Before
    fun signedInWithOrders() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        val token = backend.signIn(staff)
        PreferenceStore.put(app, "user_token", token)
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        val orders = backend.delivery
        orders.addDeliveryOrder(SHOP_ID, "D-1", "calrilio", "to_accept", "self_delivery", "A01", 1_000).addItem("Satay", 2, 1500)
        orders.addDeliveryOrder(SHOP_ID, "D-2", "calrilio", "preparing", "self_pick_up", "A02", 2_000).addItem("Rice", 1, 500)
        orders.addDeliveryOrder("shop-2", "D-9", "calrilio", "to_accept", "self_delivery", "B01", 3_000).addItem("Noodles", 1, 700)
        connectRealtime(backend, staff, token)
    }

    /** The screen as the app's route gives it, shown in a screen of the app's own graph. */
    private fun openList(): CalriLioDeliveryOrderListFragment {
        val host = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup().get()
        val screen = DeliveryNavigator.getCalriLioListFragment() as CalriLioDeliveryOrderListFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun DeliveryOrderListViewModel.shownOrders(expected: List<String>): List<String> =
        awaitOnMain("the orders $expected") {
            pagingItems?.itemSnapshotList?.items?.map { it.orderId }?.takeIf { it == expected }
        }

    @Test
    fun announcedOrdersShowAndTheShortcutPicksTheTab() {
        val screen = openList()
        val list = screen.listViewModel()
        assertEquals(listOf("D-1", "D-2"), list.shownOrders(listOf("D-1", "D-2")))

        backend.delivery.addDeliveryOrder(SHOP_ID, "D-3", "calrilio", "to_accept", "self_delivery", "A03", 4_000).addItem("Tea", 3, 300)
        assertEquals(listOf("D-1", "D-2", "D-3"), list.shownOrders(listOf("D-1", "D-2", "D-3")))

        // The shortcut's event is emitted off the main thread, which the screen collects on.
        CoroutineScope(Dispatchers.IO).launch {
            EventBusHolder.events.emit(EventModel("event_change_ongoing_online_order_filter", "upcoming"))
            EventBusHolder.events.emit(EventModel("event_change_ongoing_online_order_filter", "to_accept"))
        }
        awaitOnMain("the to-accept tab") { true.takeIf { list.selectedStatus.value == "to_accept" } }
        assertEquals(listOf("D-1", "D-3"), list.shownOrders(listOf("D-1", "D-3")))
    }

    /** The screen's own view model, as its by-viewModels delegate made it. */
    private fun CalriLioDeliveryOrderListFragment.listViewModel(): DeliveryOrderListViewModel =
        androidx.lifecycle.ViewModelProvider(this)[DeliveryOrderListViewModel::class.java]
}
