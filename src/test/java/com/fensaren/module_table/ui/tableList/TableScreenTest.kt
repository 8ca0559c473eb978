package com.fensaren.module_table.ui.tableList

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore

/**
 * The dine-in entry (TableNavigator.navigateToTable, route /module_table/table_activity) opens the
 * table screen for its order type, which lists the shop's tables as the server holds them.
 *
 * The screen's spinner turns endlessly while it loads, so the test steps the clocks itself (the
 * app's main looper, then a Compose frame) instead of waiting for Compose to idle.
 */
@RunWith(CalriLioTestRunner::class)
class TableScreenTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun tables() {
        // Signed in as a staff member of the shop (StartTestBase seeds it): the table calls carry
        // the token, which the stand-in checks.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        // The shop's hall with two tables, an unpaid order at B8.
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        backend.tables.addTable(SHOP_ID, "t7", "B7", "g1")
        backend.tables.addTable(SHOP_ID, "t8", "B8", "g1")
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "o8", "status" to "UNPAID", "table_id" to "t8"))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        compose.mainClock.autoAdvance = false
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // What the app's coroutines wrote to Compose state outside a composition (the paged tables
        // the paging presenter hands over) is applied here, as Compose's own applier would.
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theDineInEntryOpensTheTableScreenWithTheShopsTables() {
        TableNavigator.navigateToTable("in-store")
        val intent = awaitStartedActivity("the table screen")
        assertEquals(TableActivity::class.java.name, intent.component?.className)
        assertEquals("in-store", intent.getStringExtra("orderType"))
        Robolectric.buildActivity(TableActivity::class.java, intent).setup()

        val end = System.currentTimeMillis() + 10_000
        while (!(shown("B7") && shown("B8"))) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the tables B7 and B8")
            step()
            Thread.sleep(10)
        }
    }
}
