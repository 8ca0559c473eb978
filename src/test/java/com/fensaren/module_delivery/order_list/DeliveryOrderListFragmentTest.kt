package com.fensaren.module_delivery.order_list

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import java.time.Duration
import app.dralarel.api.DralaRelUserManager
import app.print2.DataCacheUtil
import app.state.events.EventHolder
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import delivery.DeliveryNavigator
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The delivery order list screen (route /module_delivery/delivery_order_list): it lists the shop's
 * open orders of the platforms its delivery setting has activated, in the status tab chosen
 * (preparing first); when the backend reports GoFood's service down it shows the login tips
 * instead, and closing delivery from there switches the shop's delivery service off at the backend.
 * A GrabFood order awaiting acceptance is fetched from GrabFood again once its deadline passes.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliveryOrderListFragmentTest : StartTestBase() {

    @Before
    fun goFoodShopWithOrders() {
        // The delivery setting is cached for the process; each test starts from the backend's.
        DataCacheUtil.clearCache()
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        backend.delivery.putDeliverySetting(SHOP_ID, "activated")
            .addPlatform("dralarel", "GoFood", "activated")
            .addPlatform("veltalia", "GrabFood", "closed")
        val orders = backend.delivery
        orders.addDeliveryOrder(SHOP_ID, "GF-1", "dralarel", "preparing", "platform_delivery", "A01", 1_000).addItem("Satay", 2, 1500)
        orders.addDeliveryOrder(SHOP_ID, "GF-2", "dralarel", "preparing", "self_pick_up", "A02", 2_000).addItem("Rice", 1, 500)
        orders.addDeliveryOrder(SHOP_ID, "GF-3", "dralarel", "to_accept", "platform_delivery", "A03", 3_000).addItem("Tea", 3, 300)
        // GrabFood is not activated for the shop, and the last order is another shop's.
        orders.addDeliveryOrder(SHOP_ID, "GR-1", "veltalia", "preparing", "platform_delivery", "B01", 4_000).addItem("Soup", 1, 900)
        orders.addDeliveryOrder("shop-2", "GF-9", "dralarel", "preparing", "platform_delivery", "C01", 5_000).addItem("Noodles", 1, 700)
        runBlocking {
            DralaRelUserManager.savePhoneNum("81234567")
            DralaRelUserManager.savePlatformStatus(false)
        }
        DeliveryTokenStore.markValid(Platform.dralarel)
    }

    private var host: ActivityController<DeliveryStoresStatusActivity>? = null

    @After
    fun closeTheScreenAndForgetTheCachedSetting() {
        // Compose's main-thread dispatcher (one for the whole JVM) posts to the main looper once
        // and posts again only after that post has run; Robolectric drops the looper's pending
        // posts after each test. Clearing the cache writes snapshot state (DataCacheUtil's lists),
        // which makes Compose post a snapshot notice: left unrun, that post would leave the
        // dispatcher waiting for ever and no screen of a later test in this JVM would draw again.
        // So the screen is closed, the cache cleared, and then the looper run (frames included).
        host?.pause()?.stop()?.destroy()
        host = null
        DataCacheUtil.clearCache()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The list screen as the app's route gives it, shown in a screen of the app's own graph. */
    private fun openList(): DeliveryOrderListFragment {
        val controller = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup()
        host = controller
        val screen = DeliveryNavigator.getOrderListFragment() as DeliveryOrderListFragment
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun DeliveryOrderListViewModel.shownOrders(expected: List<String>): List<String> =
        awaitOnMain("the orders $expected") {
            pagingItems?.itemSnapshotList?.items?.map { it.orderId }?.takeIf { it == expected }
        }

    @Test
    fun theActivatedPlatformsOrdersAreListedByStatus() {
        val list = openList().orderListViewModel

        assertEquals(listOf("GF-1", "GF-2"), list.shownOrders(listOf("GF-1", "GF-2")))
        assertEquals(false, list.isSearching)

        list.changeFilter("to_accept")
        assertEquals(listOf("GF-3"), list.shownOrders(listOf("GF-3")))
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land") // the point-of-sale tablet's screen
    fun aNewGrabFoodOrderIsRefreshedOnceItsAcceptanceDeadlinePasses() {
        val deadline = System.currentTimeMillis() + 60_000
        backend.delivery.deliverySetting(SHOP_ID).supportPlatforms.last()["status"] = "activated"
        backend.delivery.addDeliveryOrder(SHOP_ID, "GR-2", "veltalia", "to_accept", "platform_delivery", "B02", 6_000)
            .acceptedDeadlineAt(deadline).addItem("Soup", 1, 900)
        val screen = openList()
        val list = screen.orderListViewModel
        list.changeFilter("to_accept")
        list.shownOrders(listOf("GF-3", "GR-2"))
        // The once-a-second clock's first tick after the deadline lands 400 ms past it; set again
        // on each wait, as the real clock's ticks go on meanwhile. Laid out as a frame would, the
        // rows show their countdowns, which start the clock.
        awaitOnMain("GrabFood asked for the order") {
            list.currentTimeMillis = deadline + 400
            ((screen.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()
            backend.received().lastOrNull { it.path.endsWith("orders/GR-2") }
        }
    }

    @Test
    fun goFoodGoingDownShowsTheTipsAndClosingDeliveryTurnsTheServiceOff() {
        val list = openList().orderListViewModel
        list.shownOrders(listOf("GF-1", "GF-2"))

        // The backend's socket event, as the app passes it on; emitted off the main thread, which
        // the screen collects on.
        CoroutineScope(Dispatchers.IO).launch { EventHolder.events.emit("event_platform_service_status_abnormal") }
        awaitOnMain("the login tips") { true.takeIf { list.isSearching } }
        assertTrue(runBlocking { DralaRelUserManager.getPlatformStatus() })

        list.disableDelivery()
        awaitOnMain("the delivery service closed") {
            true.takeIf { backend.delivery.deliverySetting(SHOP_ID).serviceStatus == "closed" }
        }
    }
}
