package com.fensaren.module_crm.dialog

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerListState
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The customer list: opening the list dialog loads the shop's customers, searching from its search
 * bar lists only those whose name or phone holds the words, and a search that finds nobody shows
 * the no-results notice with the words searched.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CustomerListTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        // What the server holds: the shop and its customers; the calls go with a staff's token.
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        backend.crm.addCustomer("shop-1", "0811000001", "Ana Putri")
        backend.crm.addCustomer("shop-1", "0822000002", "Budi Santoso")
        backend.crm.addCustomer("shop-1", "0833000003", "Dani Ananta")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", supplierId = "supplier-1")
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitShown(vararg names: String, gone: List<String> = emptyList()) {
        compose.waitUntil(10_000) { names.all { shown(it) } && gone.none { shown(it) } }
    }

    @Test
    fun theListIsLoadedAndSearched() {
        val crm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val state = CustomerListState()
        // The screen's host hands out the graph's CRM view model, as a Hilt screen does.
        CrmGraph.show(crm) { DialogShowCustomerList(state) }
        // The customer bar opens the list.
        compose.runOnIdle { state.isRefreshing = true }
        awaitShown("Ana Putri", "Budi Santoso", "Dani Ananta")

        // The bar has its own search button (it is given a width): the words are searched when
        // it is pressed.
        val search = app.getString(com.fensaren.module_common.R.string.common_search)
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ana")
        compose.waitUntil(10_000) { compose.onAllNodesWithText(search).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(search).onFirst().performClick()
        awaitShown("Ana Putri", "Dani Ananta", gone = listOf("Budi Santoso"))
        assertEquals("ana", backend.received().last { it.path.endsWith("crm_user/list") }.param("key_word"))

        // Words that match nobody: the no-results notice names them.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("zz")
        compose.waitUntil(10_000) { compose.onAllNodesWithText(search).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(search).onFirst().performClick()
        awaitShown("\"zz\"", gone = listOf("Ana Putri", "Dani Ananta"))
    }

    @Test
    fun aCustomerWhoseTagHasNoColourIsListed() {
        val eka = backend.crm.addCustomer("shop-1", "0844000004", "Eka Wati")
        backend.crm.put(eka, "tag_ids", listOf(backend.crm.addTag("shop-1", "Regular", null)))
        val crm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val state = CustomerListState()
        CrmGraph.show(crm) { DialogShowCustomerList(state) }
        compose.runOnIdle { state.isRefreshing = true }
        awaitShown("Eka Wati", "Regular")
    }
}
