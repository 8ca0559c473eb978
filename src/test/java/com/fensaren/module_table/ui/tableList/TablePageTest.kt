package com.fensaren.module_table.ui.tableList

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import com.fensaren.module_table.view_model.TableViewModel
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore

/**
 * The tables job: the page that /module_table/table_page opens shows the shop's tables as the
 * server lists them, and its placeholder when the groups can't be read.
 *
 * The page shows a turning spinner while it loads (an endless animation), so Compose never
 * counts as idle while it is up: the test drives the clocks itself, the app's (Robolectric's
 * looper, for the view model's main-thread work) and Compose's frames, instead of idling.
 */
@RunWith(CalriLioTestRunner::class)
class TablePageTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun tables() {
        // Signed in as a staff member of the shop (StartTestBase seeds it): the table calls carry
        // the token, which the stand-in checks.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        // The shop's hall with two tables, an unpaid order at A2.
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        backend.tables.addTable(SHOP_ID, "t1", "A1", "g1")
        backend.tables.addTable(SHOP_ID, "t2", "A2", "g1")
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "o2", "status" to "UNPAID", "table_id" to "t2"))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        compose.mainClock.autoAdvance = false
    }

    private fun openTablePage(): TableFragment {
        val page = TableNavigator.getTablePage()
        assertTrue(page is TableFragment)
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page as TableFragment
    }

    /** One step of both clocks: the app's main looper by [ms], then a Compose frame. */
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

    @Test
    fun thePageShowsTheShopsTables() {
        openTablePage()
        awaitTrue("the tables A1 and A2") { shown("A1") && shown("A2") }
    }

    @Test
    fun withoutTheGroupsThePageShowsNoTables() {
        // A shop the server doesn't hold: its groups can't be read.
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-9")
        val page = openTablePage()
        val tables = ViewModelProvider(page)[TableViewModel::class.java]
        awaitTrue("the page's error state") { tables.loadState.value == LoadState.Error }
        step()
        assertFalse(shown("A1") || shown("A2"))
    }
}
