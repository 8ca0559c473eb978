package com.fensaren.module_crm.caller_id

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.ui.CallerIDCustomerDetailDialog
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Incoming calls that the caller-ID device reports: each number goes into the call records with
 * the customer the server knows by it (none for a stranger), a packet without a number is
 * ignored, and opening a caller's customer takes the caller off the pending list and lists the
 * customer's orders; a caller whom no customer has gets an empty detail.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CallerIdCallTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        // What the server holds: the shop and its customers; the lookups go with a staff's token.
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login")))
        val ana = backend.crm.addCustomer("shop-1", "0811", "Ana")
        // An order placed for Ana (its consignee is the customer).
        backend.orders.putOrder("shop-1", mapOf("order_id" to "O-1", "order_type" to "take_away", "total_price" to 1250,
            "consignee_info" to mapOf("user_id" to ana)))
        backend.crm.addCustomer("shop-1", "0822", "Ben")
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
    }

    @Test
    fun callsAreRecordedWithTheirCustomers() {
        val vm = CrmGraph.viewModel(app, CallerIDViewModel::class.java)

        vm.onCallerIdReceived("0811")
        CrmGraph.awaitOnMain("the first call") { vm.allCallerIds.takeIf { it.size == 1 } }
        vm.onCallerIdReceived(" ")
        vm.onCallerIdReceived("0899")
        // The call records and the pending callers are refreshed by two coroutines of their own:
        // both are awaited.
        val calls = CrmGraph.awaitOnMain("the second call") {
            vm.allCallerIds.toList().takeIf { it.size == 2 && vm.callerIdList.size == 2 }
        }
        assertEquals(mapOf("0811" to "Ana", "0899" to null), calls.associate { it.phone to it.name })
        assertTrue(calls.all { it.company_id == "shop-1" && it.is_show_dialog })
        assertEquals(setOf("0811", "0899"), vm.callerIdList.map { it.phone }.toSet())

        vm.showCustomerDetail("0811")
        CrmGraph.awaitOnMain("the caller's customer") { vm.customerModel.value?.takeIf { vm.callerIdList.size == 1 && vm.customerOrders.isNotEmpty() } }
        assertEquals("Ana", vm.customerModel.value?.name)
        assertEquals(listOf("O-1" to 1250L), vm.customerOrders.map { it.order_id to it.order_amount })
        assertEquals(listOf("0899"), vm.callerIdList.map { it.phone })
        // The blank packet reached no one.
        assertEquals(listOf("0811", "0899", "0811"),
            backend.received().filter { it.path.contains("user_info") }.map { it.path.substringAfterLast('/') })
    }

    @Test
    fun aCallerWithNoCustomerShowsTheEmptyDetail() {
        val vm = CrmGraph.viewModel(app, CallerIDViewModel::class.java)
        CrmGraph.show(vm) { CallerIDCustomerDetailDialog() }
        // A pending caller's details, opened before the call records were read: no customer has
        // the phone, so the lookup fails and the detail shows that there is nothing.
        compose.runOnIdle { vm.showCustomerDetail("0899") }
        val empty = app.getString(R.string.common_no_data_yet)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(empty).fetchSemanticsNodes().isNotEmpty() }
    }
}
