package com.fensaren.module_table.ui.moveTable

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import preference.PreferenceStore

/**
 * Moving an order to another table from its screen (/module_table/move_table_page, as the order
 * detail's menu opens it): the page offers the other tables, not the order's own; picking a free
 * one and confirming moves the order there on the server and closes the page. A table in use is
 * refused by the server and the page stays open, the order where it was.
 *
 * The page's spinners turn endlessly while they are up, so the test drives the clocks itself (the
 * app's main looper, then a Compose frame) instead of waiting for Compose to idle. The screen is a
 * POS tablet's: on Robolectric's default phone-sized screen the table grid places no card.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class MoveTableScreenTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun tables() {
        // Signed in as a staff member of the shop (StartTestBase seeds it): the table calls carry
        // the token, which the stand-in checks.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        // The shop's hall: an unpaid order (nothing of it paid yet, so it may move) at A1 and at A3, A2 free.
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        for ((id, num) in listOf("t1" to "A1", "t2" to "A2", "t3" to "A3")) backend.tables.addTable(SHOP_ID, id, num, "g1")
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "o1", "status" to "UNPAID", "table_id" to "t1"))
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "o3", "status" to "UNPAID", "table_id" to "t3"))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        compose.mainClock.autoAdvance = false
    }

    private fun openMovePage(): MoveTableActivity {
        TableNavigator.navigateToMoveTable("t1", "A1", "to_pay", "o1", null)
        val intent = awaitStartedActivity("the move table page")
        assertEquals(MoveTableActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(MoveTableActivity::class.java, intent).setup().get()
    }

    private fun step(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // What the app's coroutines wrote to Compose state outside a composition (the paged tables
        // the paging presenter hands over) is applied here, as Compose's own applier would.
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

    private fun moveOnto(tableNum: String) {
        compose.onAllNodesWithText(tableNum).onFirst().performClick()
        val confirm = app.getString(com.fensaren.module_table.R.string.common_confirm)
        awaitTrue("the move's confirmation") { shown(confirm) }
        compose.onAllNodesWithText(confirm).onFirst().performClick()
    }

    @Test
    fun theOrderMovesOntoAFreeTableAndThePageCloses() {
        val page = openMovePage()
        awaitTrue("the other tables") { shown("A2") && shown("A3") }
        assertFalse("the order's own table is not offered", shown("A1"))

        moveOnto("A2")

        awaitTrue("the page to close") { page.isFinishing }
        assertEquals(listOf("o1"), backend.tables.ordersAt(SHOP_ID, "t2"))
        assertEquals(emptyList<String>(), backend.tables.ordersAt(SHOP_ID, "t1"))
    }

    @Test
    fun aTableInUseIsRefusedAndTheOrderStays() {
        val page = openMovePage()
        awaitTrue("the other tables") { shown("A3") }

        moveOnto("A3")

        awaitTrue("the server's answer") {
            backend.received().any { it.path.endsWith("order/change_table") }
        }
        step()
        assertFalse(page.isFinishing)
        assertEquals(listOf("o1"), backend.tables.ordersAt(SHOP_ID, "t1"))
        assertEquals(listOf("o3"), backend.tables.ordersAt(SHOP_ID, "t3"))
    }
}
