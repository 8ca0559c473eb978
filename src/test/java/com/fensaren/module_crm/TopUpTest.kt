package com.fensaren.module_crm

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.format.MoneyFormatter
import app.customer.state.CustomerEditorState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.TopUpRewardItemModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_crm.dialog.DialogReloadCustomer
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Topping up a customer's wallet by a rule at the cashier: the order goes out with the rule's
 * amount, company and currency and the payment channel chosen, the server credits the wallet
 * (with the rule's bonus) and the page reloads the customer; with no shift open the server
 * refuses and the wallet stays as it was.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class TopUpTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: the wallets by customer, the rules by id (amount, bonus). */
    private val wallets get() = listOf("u-1", "u-2").associateWith { backend.crm.customer(it)!!["wallet"].asLong }
    private val rules = mapOf("r-50" to (5_000L to 500L), "r-100" to (10_000L to 1_500L))

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
        backend.shifts.startShift("shop-1", null, 0)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Cashier")
        backend.crm.put(backend.crm.addCustomer("shop-1", "0811", "Ana"), "wallet", 1_000L)
        backend.crm.addCustomer("shop-1", "0822", "Ben")
        backend.putSupplierSetting("supplier-1", "top_up_rules", rules.map { (id, rule) ->
            mapOf("id" to id, "amount" to rule.first, "reward_items" to listOf(mapOf("type" to "amount", "amount" to rule.second)))
        })
    }

    private fun editor(customerId: String, ruleId: String) = CustomerEditorState(CustomerModel(user_id = customerId)).apply {
        val (amount, bonus) = rules.getValue(ruleId)
        payChannels.value = PayChannelListModel(enum = "cash", name = "Cash")
        topUpRule.value = TopUpRuleModel(
            id = ruleId, amount = amount, company_id = "supplier-1", country = "US", currency = "USD",
            reward_items = listOf(TopUpRewardItemModel(type = "amount", amount = bonus)),
        )
    }

    @Test
    fun aRuleTopsUpTheWalletOnlyWhileAShiftIsOpen() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)

        var reloads = 0
        vm.reloadCustomer(editor("u-1", "r-50")) { reloads++ }
        CrmGraph.awaitOnMain("the first top-up") { reloads.takeIf { it == 1 } }
        vm.reloadCustomer(editor("u-2", "r-100")) { reloads++ }
        CrmGraph.awaitOnMain("the second top-up") { reloads.takeIf { it == 2 } }
        assertEquals(mapOf("u-1" to 6_500L, "u-2" to 11_500L), wallets)
        val sent = backend.received().filter { it.path.endsWith("top_up/b/v1/create") }
        assertEquals(listOf("cash", "cash"), sent.map { it.param("payment_channel") })
        assertEquals(listOf("shop-1", "shop-1"), sent.map { it.param("shop_id") })
        assertEquals("USD", sent.first().param("currency"))

        backend.shifts.endShift("shop-1", backend.shifts.ongoing("shop-1").id, 0)
        vm.reloadCustomer(editor("u-1", "r-50")) { reloads++ }
        CrmGraph.awaitOnMain("the refusal") { backend.received().count { it.path.endsWith("top_up/b/v1/create") }.takeIf { it == 3 } }
        runCatching { CrmGraph.awaitOnMain("nothing", timeoutMs = 200) { null as Unit? } }
        assertEquals(2, reloads)
        assertEquals(6_500L, wallets["u-1"])
    }

    /** Reload with a rule chosen: the confirmation asks for the rule's amount, the one that is charged. */
    @Test
    fun reloadByARuleConfirmsTheRulesAmount() {
        val crm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val state = editor("u-1", "r-50").apply { isSubmitting = true }
        CrmGraph.show(crm) { DialogReloadCustomer(state) {} }
        compose.onNodeWithText(app.getString(R.string.reload_reload)).performClick()
        compose.onNodeWithText(app.getString(R.string.reload_confirm_to_reload, MoneyFormatter.formatCurrency(5_000L))).assertExists()
    }
}
