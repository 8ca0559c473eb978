package com.fensaren.module_home.new_ui

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.analytics.PinLoginEventTracker
import app.eventflow.ToastState
import app.home.navigation.AttendanceNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.connectRealtime
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import app.navigation.account.AccountMenuState
import helper.LoginHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import preference.PreferenceStore
import stubs.backend.BackendStandIn
import stubs.backend.HomeRoutes

/**
 * The home page follows what the server and the other screens announce: an online pick-up order
 * recounts its tab, choosing another shop shows that shop's orders instead of the first one's, and
 * a staff member switching in with the quick PIN login is the one the account menu names.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeShopAndOrderEventsTest : StartTestBase() {

    private lateinit var staff: BackendStandIn.Staff

    @Before
    fun signedIn() {
        staff = backend.addStaffPin(SHOP_ID, "1357", "Mia", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        // A second shop of the same merchant, which the work bench can switch to.
        backend.addShop(OTHER_SHOP, "Harbour Cafe", SUPPLIER_ID, "US", true)
        backend.checkout.putPaymentSetting(SHOP_ID, emptyMap<String, Any>())
        backend.checkout.putPaymentSetting(OTHER_SHOP, emptyMap<String, Any>())
        PreferenceStore.put(app, "preference_key_notification_soungd", false)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private var host: ActivityController<DeliveryStoresStatusActivity>? = null

    @After
    fun closeHost() {
        host?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        ShopUtil.shopModelItem = null
    }

    private fun openHome(): NewHomeViewModel {
        val host = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).also { this.host = it }.setup().get()
        val screen = AttendanceNavigator.getNewHomeFragment() as NewHomeFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return ViewModelProvider(screen)[NewHomeViewModel::class.java]
    }

    @Test
    fun anOnlinePickUpOrderRecountsItsTab() {
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-1", "in-store", "T1", 1250)
        connectRealtime(backend, staff, PreferenceStore.get(app, "user_token", ""))
        val home = openHome()
        awaitOnMain("the first counts") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 1 } }
        assertEquals(0, home.orderCountAt(PICK_UP))

        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-2", "self_pick_up", "P1", 800)
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-3", "self_pick_up", "P2", 560)
        awaitOnMain("the pick-up count") { home.orderCount.value?.takeIf { home.orderCountAt(PICK_UP) == 2 } }
        assertEquals(3, home.orderCountAt(0))
    }

    @Test
    fun choosingAnotherShopShowsItsOrders() {
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-1", "in-store", "T1", 1250)
        HomeRoutes.addOngoingOrder(backend, OTHER_SHOP, "o-7", "take-away", "A1", 300)
        HomeRoutes.addOngoingOrder(backend, OTHER_SHOP, "o-8", "take-away", "A2", 410)
        HomeRoutes.addOngoingOrder(backend, OTHER_SHOP, "o-9", "in-store", "T3", 990)
        val home = openHome()
        awaitOnMain("the first shop's counts") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 1 } }

        // What the work bench does when another shop is chosen: the shop is switched, then announced.
        ShopUtil.shopModelItem = ShopModelItem(shopId = OTHER_SHOP, supplierId = SUPPLIER_ID)
        ToastState.eventFlow.tryEmit(EventModel("main_event_refresh_shop"))
        awaitOnMain("the other shop's counts") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 3 } }
        assertEquals(2, home.orderCountAt(TAKE_AWAY))
    }

    @Test
    fun aQuickPinSwitchNamesTheNewStaffMember() {
        signInAs("u-mia", "Mia")
        openHome()
        awaitOnMain("the first staff member") { AccountMenuState.titleText.value.takeIf { it == "Mia" } }

        // What the PIN login does when Leo switches in: it keeps his session and announces it.
        signInAs("u-leo", "Leo")
        GlobalScope.launch(Dispatchers.IO) { PinLoginEventTracker.trackLoginSuccess() }
        awaitOnMain("the switched staff member") { AccountMenuState.titleText.value.takeIf { it == "Leo" } }
    }

    private fun signInAs(userId: String, name: String) {
        val staff = backend.addStaffPin(SHOP_ID, if (name == "Mia") "1111" else "2222", name, "login")
        val user = User(userId = userId, nickname = name, shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        runBlocking { LoginHelper.saveUserInfo(app, UserInfo(user = user, token = backend.signIn(staff))) }
    }

    private companion object {
        const val OTHER_SHOP = "shop-2"
        const val TAKE_AWAY = 2
        const val PICK_UP = 4
    }
}
