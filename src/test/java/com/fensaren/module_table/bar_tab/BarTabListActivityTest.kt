package com.fensaren.module_table.bar_tab

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.checkout.ui3.Screen2BillSuccessState
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import event.AppEventHub
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import preference.PreferenceStore

/**
 * The bar-tab screen as the program opens it (/module_table/bar_tab_list_activity, from the order
 * entry's bar-tab button through TableNavigator.navigateToBarTabList): it lists the shop's open
 * tabs from the server. A paid bill moves its customer display (a second screen set up as one) to
 * the bill-success page, which the close event takes back to the gallery; a bill-success event
 * without its bill (a mistake the screen checks for) changes nothing.
 *
 * The page's spinner turns endlessly while it is up, so the test drives the clocks itself (the
 * app's main looper, then a Compose frame) instead of waiting for Compose to idle.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class BarTabListActivityTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun tabs() {
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        // The shop's open tabs.
        backend.tables.openBarTab(SHOP_ID, "Bob")
        backend.tables.openBarTab(SHOP_ID, "Cara")
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        compose.mainClock.autoAdvance = false
    }

    /** The customer display this test sets up; taken out again after it (CDSManager's list is the app's). */
    private var customerDisplay: CDSModel? = null

    @After
    fun dropCustomerDisplay() {
        customerDisplay?.let { runBlocking { CDSManager.removeCDSModal(it) } }
    }

    private fun openBarTabs(): BarTabListActivity {
        TableNavigator.navigateToBarTabList()
        val intent = awaitStartedActivity("the bar-tab screen")
        assertEquals(BarTabListActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BarTabListActivity::class.java, intent).setup().get()
    }

    private fun step(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun awaitTrue(what: String, probe: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!probe()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            step()
            Thread.sleep(10)
        }
    }

    @Test
    fun theScreenListsTheOpenTabs() {
        openBarTabs()
        awaitTrue("the open tabs") { shown("Bob") && shown("Cara") }
    }

    @Test
    fun aPaidBillShowsOnTheCustomerDisplaysUntilItCloses() {
        val second = ShadowDisplayManager.addDisplay("w1280dp-h800dp")
        CDSManager.getCDSList()
        customerDisplay = CDSModel(displayId = second).also { runBlocking { CDSManager.updateCDSModal(it) } }
        val paidText = app.getString(com.fensaren.module_checkout.R.string.cds_payment_success)
        val page = openBarTabs()
        val vm = page.barTabViewModel
        awaitTrue("the open tabs") { shown("Bob") }

        // Without its bill the event is ignored.
        AppEventHub.eventFlow.tryEmit(EventModel("main_event_bill_success", "bill-1"))
        step()
        assertEquals(0, vm.tabState.value)

        val paid = Screen2BillSuccessState().apply { billId.value = "bill-1"; keyword.value = "12.50" }
        AppEventHub.eventFlow.tryEmit(EventModel("main_event_bill_success", paid))
        awaitTrue("the bill-success page") { vm.tabState.value == 3 }
        assertEquals("bill-1", vm.billSuccessState.billId.value)
        assertEquals("12.50", vm.billSuccessState.keyword.value)
        assertEquals(10, vm.billSuccessState.pageSize.value)
        awaitTrue("the bill-success page on the customer display") { shown(paidText) }

        AppEventHub.eventFlow.tryEmit(EventModel("main_event_close_bill_success"))
        awaitTrue("the gallery again") { vm.tabState.value == 0 && !shown(paidText) }
    }
}
