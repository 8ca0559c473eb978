package com.fensaren.module_home.new_ui

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.CalriLioDeliveryOrderDetailActivity
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import org.junit.Rule
import org.robolectric.annotation.Config
import androidx.lifecycle.ViewModelProvider
import app.analytics.PinLoginEventTracker
import app.eventflow.ToastState
import app.home.navigation.AttendanceNavigator
import app.schedule.EventFlowHolder
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.connectRealtime
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import com.fensaren.module_order.OrderRecordActivity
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
 * put in at the server is counted and listed, and rejected from its detail with a reason it is
 * cancelled at the server and leaves the list, and one completed from its detail at the server leaves the list
 * and the count too; choosing another shop shows that shop's orders instead of the first one's, and
 * a staff member switching in with the quick PIN login is the one the account menu names; once its
 * view is made again, the home still opens the in-store orders when a screen asks for them.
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

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun anOnlinePickUpOrderIsCountedListedAndRejectedWithItsReason() {
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-1", "in-store", "T1", 1250)
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = staff.userId, shopId = SHOP_ID,
            permissions = listOf("cancel_order")))))
        connectRealtime(backend, staff, PreferenceStore.get(app, "user_token", ""))
        val home = openHome()
        awaitOnMain("the first counts") { home.orderCount.value?.takeIf { home.orderCountAt(0) == 1 } }
        assertEquals(0, home.orderCountAt(PICK_UP))

        // The shop's own online orders, put in at the server as its customers place them.
        backend.delivery.addDeliveryOrder(SHOP_ID, "o-2", "calrilio", "to_accept", "self_pick_up", "P1", 1_000)
            .addItem("Satay", 2, 400).expectedAt(PICK_UP_AT)
        backend.delivery.addDeliveryOrder(SHOP_ID, "o-3", "calrilio", "ready", "self_pick_up", "P2", 2_000)
            .addItem("Iced tea", 1, 560)
        awaitOnMain("the pick-up count") { home.orderCount.value?.takeIf { home.orderCountAt(PICK_UP) == 2 } }
        assertEquals(3, home.orderCountAt(0))

        // Its card opens its detail, whose Reject asks for the reason and cancels it at the server.
        awaitOnMain("the order's card") { compose.onAllNodesWithText("#P1").fetchSemanticsNodes().takeIf { it.isNotEmpty() } }
        compose.onNodeWithText("#P1").performClick()
        val screen = Robolectric.buildActivity(CalriLioDeliveryOrderDetailActivity::class.java,
            awaitStartedActivity("the order's detail")).setup()
        val detail = ViewModelProvider(screen.get())[DeliveryOrderDetailViewModel::class.java]
        assertEquals(PICK_UP_AT, awaitOnMain("the order's detail") { detail.orderDetailState.value }.times?.pickUpAt)
        compose.onNodeWithText(app.getString(R.string.common_reject)).performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Sold out")
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()

        awaitOnMain("the order cancelled") { backend.delivery.deliveryOrder("o-2").takeIf { it.status == "cancelled" } }
        assertEquals("Sold out", backend.delivery.deliveryOrder("o-2").cancelRemark)
        awaitOnMain("the pick-up count after") { home.orderCount.value?.takeIf { home.orderCountAt(PICK_UP) == 1 } }
        awaitOnMain("the card gone") { compose.onAllNodesWithText("#P1").fetchSemanticsNodes().takeIf { it.isEmpty() } }
        screen.pause().stop().destroy()

        // The ready order completed from its detail: the server tells the home, which drops it.
        compose.onNodeWithText("#P2").performClick()
        val next = Robolectric.buildActivity(CalriLioDeliveryOrderDetailActivity::class.java,
            awaitStartedActivity("the ready order's detail")).setup()
        awaitOnMain("its step") { compose.onAllNodesWithText(app.getString(R.string.order_complete)).fetchSemanticsNodes().takeIf { it.isNotEmpty() } }
        compose.onNodeWithText(app.getString(R.string.order_complete)).performClick()
        awaitOnMain("the order completed") { backend.delivery.deliveryOrder("o-3").takeIf { it.status == "completed" } }
        awaitOnMain("the pick-up count after it") { home.orderCount.value?.takeIf { home.orderCountAt(PICK_UP) == 0 } }
        assertEquals(1, home.orderCountAt(0))
        awaitOnMain("its card gone") { compose.onAllNodesWithText("#P2").fetchSemanticsNodes().takeIf { it.isEmpty() } }
        next.pause().stop().destroy()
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

    @Test
    fun afterItsViewIsMadeAgainTheHomeStillOpensTheInStoreOrders() {
        openHome()
        val manager = host!!.get().supportFragmentManager
        val screen = manager.fragments.single { it is NewHomeFragment }
        manager.beginTransaction().detach(screen).commitNow()
        manager.beginTransaction().attach(screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).clearNextStartedActivities()

        // What the tips dialog does on its way to the in-store orders.
        GlobalScope.launch(Dispatchers.Main) { EventFlowHolder.eventFlow.emit(EventModel("event_jump_in_store_orders")) }
        assertEquals(OrderRecordActivity::class.java.name, awaitStartedActivity("the in-store orders").component?.className)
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
        const val PICK_UP_AT = 1_700_000_000_000L
    }
}
