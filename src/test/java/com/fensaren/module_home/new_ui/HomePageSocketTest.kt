package com.fensaren.module_home.new_ui

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.home.navigation.AttendanceNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.connectRealtime
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import fenvetix.FenveTixState
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import preference.PreferenceStore
import stubs.backend.HomeRoutes

/**
 * The home page (route /module_home/new_home_page) follows what the server (the backend stand-in)
 * announces over the socket, connected as the main screen connects it, without a tap: a new order recounts the order tabs, a table's new call for a waiter opens
 * its card, and calls handled on another device leave the badge. Calls of another shop never
 * count.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageSocketTest : StartTestBase() {

    @Before
    fun signedIn() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Mia", "login")
        val token = backend.signIn(staff)
        PreferenceStore.put(app, "user_token", token)
        connectRealtime(backend, staff, token)
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        // The shop's payment setting, which the home loads with its settings (none of it is read here).
        backend.checkout.putPaymentSetting(SHOP_ID, emptyMap<String, Any>())
        // The reminder sound stays off; the host's player is told the asset's length so that the
        // home can load it.
        PreferenceStore.put(app, "preference_key_notification_soungd", false)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        FenveTixState.badgeCount.value = 0
        FenveTixState.detailState.value = null
        FenveTixState.loadingState.value = false
    }

    private var host: ActivityController<DeliveryStoresStatusActivity>? = null

    /** The host screen closes after each test, so the home's view models and collectors end with it. */
    @After
    fun closeHost() {
        host?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home page as its route gives it, shown in a screen of the app's own graph. */
    private fun openHome(): NewHomeFragment {
        val host = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).also { this.host = it }.setup().get()
        val screen = AttendanceNavigator.getNewHomeFragment() as NewHomeFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun anAnnouncedOrderRecountsTheTabs() {
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-1", "in-store", "T1", 1250)
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-2", "take-away", "A7", 430)
        val home = ViewModelProvider(openHome())[NewHomeViewModel::class.java]
        awaitOnMain("the first counts") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 2 } }

        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-3", "take-away", "A8", 990)
        awaitOnMain("the counts after the new order") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 3 } }
        assertEquals(2, home.orderCountAt(2))
    }

    @Test
    fun callsFromTheSocketOpenTheirCardAndHandledOnesLeaveTheBadge() {
        val first = HomeRoutes.addCallRecord(backend, SHOP_ID, "T1", "Water please", 1)
        val second = HomeRoutes.addCallRecord(backend, SHOP_ID, "T4", "The bill", 2)
        HomeRoutes.addCallRecord(backend, "shop-2", "T9", "Napkins", 1)
        openHome()
        awaitOnMain("the badge") { FenveTixState.badgeCount.value.takeIf { it == 2 } }

        val call = HomeRoutes.addCallRecord(backend, SHOP_ID, "T7", "Menu", 1)
        awaitOnMain("the new call's card") { FenveTixState.detailState.value?.takeIf { it.tableNum == "T7" } }

        // Another device handles the two earlier calls; the server tells the home so. Only the
        // new call is left waiting.
        HomeRoutes.handleCallRecord(backend, SHOP_ID, first, "Leo")
        HomeRoutes.handleCallRecord(backend, SHOP_ID, second, "Leo")
        awaitOnMain("the badge after the handled calls") { FenveTixState.badgeCount.value.takeIf { it == 1 } }
        assertEquals("unhandled", HomeRoutes.callRecord(backend, SHOP_ID, call)!!["status"])
    }
}
