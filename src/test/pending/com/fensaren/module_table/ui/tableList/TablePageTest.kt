package com.fensaren.module_table.ui.tableList

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.nav.table.TableNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.backend.BackendStandIn.Reply

/**
 * The tables job: the page that /module_table/table_page opens shows the shop's tables as the
 * server lists them, and its placeholder when the groups can't be read.
 */
@RunWith(CalriLioTestRunner::class)
class TablePageTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var groupsDown = false

    @Before
    fun tables() {
        backend.reset()
        backend.openRoute("GET", "calrilio/merchant_operation/table/v1/group/list") { _ ->
            if (groupsDown) return@openRoute Reply.error(500, "server error")
            Reply.ok(mapOf("items" to listOf(mapOf("group_id" to "g1", "name" to "Hall", "number_of_tables" to 2))))
        }
        backend.openRoute("POST", "calrilio/merchant_operation/table/v1/list") { _ ->
            Reply.ok(mapOf("total" to 2, "items" to listOf(
                mapOf("table_id" to "t1", "table_num" to "A1", "group_id" to "g1", "status" to "empty", "type" to "table"),
                mapOf("table_id" to "t2", "table_num" to "A2", "group_id" to "g1", "status" to "to_pay", "type" to "table",
                    "order_ids" to listOf("o2"), "unpaid_amount" to "12.50", "dishes_num" to 3),
            )))
        }
        backend.openRoute("POST", "calrilio/merchant_operation/table/v1/status/count") { _ ->
            Reply.ok(mapOf("items" to listOf(mapOf("table_status" to "empty", "count" to 1), mapOf("table_status" to "to_pay", "count" to 1))))
        }
        backend.openRoute("POST", "calrilio/merchant_operation/table/v1/group/status") { _ ->
            Reply.ok(mapOf("items" to listOf(mapOf("group_id" to "g1", "to_pay_count" to 1))))
        }
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID)
    }

    private fun openTablePage() {
        val page = TableNavigator.getTablePage()
        assertTrue(page is TableFragment)
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun thePageShowsTheShopsTables() {
        openTablePage()
        compose.waitUntil(5_000) { shown("A1") && shown("A2") }
    }

    @Test
    fun withoutTheGroupsThePageShowsNoTables() {
        groupsDown = true
        openTablePage()
        compose.waitForIdle()
        assertTrue(!shown("A1") && !shown("A2"))
    }
}
