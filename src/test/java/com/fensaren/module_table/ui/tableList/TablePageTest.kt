package com.fensaren.module_table.ui.tableList

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import com.fensaren.module_order.common_order.CommonOrderActivity
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import preference.PreferenceStore

/**
 * The tables job: the page that /module_table/table_page opens shows the shop's tables as the
 * server lists them, and its placeholder when the groups can't be read. With the shop's guest count
 * required, an empty table opens its order after the count is typed; with table QR codes on, a
 * table's menu makes a temporary code and clears it.
 *
 * The page shows a turning spinner while it loads (an endless animation), so Compose never
 * counts as idle while it is up: the test drives the clocks itself, the app's (Robolectric's
 * looper, for the view model's main-thread work) and Compose's frames, instead of idling. The
 * screen is a POS tablet's: on Robolectric's phone-sized screen the grid's cards take no taps.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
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
        backend.putShopSetting(SHOP_ID, "operate_setting", mapOf(
            "feature_setting" to mapOf("table" to true, "table_setting" to mapOf("table_qr_code" to true)),
            "order_setting" to mapOf("requires_guest_count" to true),
        ))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
        // The page loads the shop's operate setting from the server, not one an earlier test left.
        ShopUtil.operateSetting = null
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

    @Test
    fun anEmptyTableOpensItsOrderAfterItsGuestCount() {
        val tables = ViewModelProvider(openTablePage())[TableViewModel::class.java]
        awaitTrue("the table A1 with the guest count required") { shown("A1") && tables.requiresGuestCount.value }
        compose.onNodeWithText("A1").performClick()
        awaitTrue("the guest count dialog") { shown(app.getString(R.string.seat_order_select_people_number)) }
        compose.onNode(hasText("4") and hasAnyAncestor(isDialog())).performClick()
        // The count shows the 4 typed beside its key.
        awaitTrue("4 typed") { compose.onAllNodes(hasText("4") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().size == 2 }
        compose.onNode(hasText("confirm") and hasAnyAncestor(isDialog())).performClick()
        val intent = awaitStartedActivity("the order screen")
        assertEquals(CommonOrderActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(CommonOrderActivity::class.java, intent).setup()
        val order = screen.get().commonOrderViewModel
        awaitTrue("the order for A1 with 4 diners") { order.tableId == "t1" && order.peopleCount().value == 4 }
        screen.pause().stop().destroy()
    }

    @Test
    fun aTablesTemporaryCodeIsMadeAndCleared() {
        val tables = ViewModelProvider(openTablePage())[TableViewModel::class.java]
        awaitTrue("the table A1") { shown("A1") }
        val generate = app.getString(R.string.code_generate_and_print_new_temporary_code)
        compose.onNodeWithText("A1").performTouchInput { longClick() }
        awaitTrue("the table's menu") { shown(generate) }
        compose.onNodeWithText(generate).performClick()
        awaitTrue("a temporary code at the stand-in") { backend.tables.codes(SHOP_ID, "t1").size == 1 }
        awaitTrue("the table refreshed with it") {
            tables.tableListPagingItems?.itemSnapshotList?.firstOrNull { it?.table_id == "t1" }?.table_code_list?.size == 1
        }
        val clear = app.getString(R.string.code_clear_temporary_code, 1)
        compose.onNodeWithText("A1").performTouchInput { longClick() }
        awaitTrue("the menu counting the code") { shown(clear) }
        compose.onNodeWithText(clear).performClick()
        awaitTrue("the code cleared at the stand-in") { backend.tables.codes(SHOP_ID, "t1").isEmpty() }
    }
}
