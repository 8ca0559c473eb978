package com.fensaren.module_order

import android.os.Looper
import app.order.navigation.OrderNavigator
import app.refresh.EventFlowHolder as RefreshEvents
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import preference.PreferenceStore

/**
 * The order records: the menu's entry opens them through their route; they come up with one page
 * per order list (in-store unpaid and completed, online, third-party), the first selected; the
 * "jump to in-store orders" event selects the completed in-store orders.
 * With no orders the completed orders' detail panel shows its endless spinner, so frames are
 * paused and run only as the test moves the clock.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderRecordTest : StartTestBase() {

    @Before
    fun signedInWaiter() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
    }

    @After
    fun framesAsBefore() {
        ShadowChoreographer.setPaused(false)
    }

    private fun openRecords(): OrderRecordActivity {
        OrderNavigator.navigateToOrderRecord()
        val next = awaitStartedActivity("the order records")
        assertEquals(OrderRecordActivity::class.java.name, next.component?.className)
        ShadowChoreographer.setPaused(true)
        val records = Robolectric.buildActivity(OrderRecordActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return records
    }

    @Test
    fun theRouteOpensTheRecordsWithAPagePerOrderList() {
        val records = openRecords()

        assertEquals(
            listOf("in_store_unpaid_orders", "in_store_completed_orders", "online_orders", "third_party_orders"),
            records.viewModel.tabKeys(),
        )
        assertEquals(0, records.viewModel.selectedTabIndex().value)
        assertEquals(
            listOf("UnpaidListFragment", "InStoreHistoryFragment", "OnlineHistoryFragment", "ThirdPartyHistoryFragment"),
            records.supportFragmentManager.fragments.map { it.javaClass.simpleName },
        )
    }

    @Test
    fun jumpingToInStoreOrdersSelectsTheCompletedOnes() {
        val records = openRecords()

        runBlocking { RefreshEvents.eventFlow.emit(EventModel("event_jump_in_store_orders")) }

        awaitOnMain("the completed in-store orders") { records.viewModel.selectedTabIndex().value.takeIf { it == 1 } }
    }
}
