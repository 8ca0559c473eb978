package com.fensaren.module_home.change_schedule.view_model

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import app.format.MoneyFormatter
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.DeJaVooConfirmSettlementDialog
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The daily settlement page of a DeJaVoo shop (DailySettlementActivity observes ShiftViewModel):
 * once the page is created, the shop's DeJaVoo devices are listed with their unsettled
 * transactions (amount and count per device; a device with none shows 0), the chosen devices'
 * total is the sum of their transactions, and settling sends the chosen devices that have
 * transactions to the server; a device with no transactions is not sent. In the settle
 * confirmation, the header checkbox chooses every connected device, or none, and the total follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DailySettlementTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private lateinit var viewModel: ShiftViewModel

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun transaction(device: String, name: String, amount: Long) = backend.shifts.addCardTransaction("shop-1", mapOf(
        "third_party_platform" to "dejavoo", "third_party_method" to "spin", "device_id" to device, "device_name" to name,
        "amount" to amount,
    ))

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.paymentConfiguration = null
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
        // What the server holds: the shop's pay channels, its DeJaVoo devices and their unsettled transactions.
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to "cash", "enum" to "cash", "is_open" to true),
            mapOf("id" to "dj", "enum" to "dejavoo", "method_enum" to "spin", "is_open" to true),
        )))
        backend.putShopSetting("shop-1", "pay_devices_dejavoo_spin", listOf(
            mapOf("device_id" to "d-1", "name" to "Front"),
            mapOf("device_id" to "d-2", "name" to "Bar"),
            mapOf("device_id" to "d-3", "name" to "Patio"),
        ))
        transaction("d-1", "Front", 1200)
        transaction("d-1", "Front", 800)
        transaction("d-2", "Bar", 500)
        viewModel = HomeGraph.viewModel(app, ShiftViewModel::class.java)
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.paymentConfiguration = null
        ShopUtil.shopModelItem = null
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page as DailySettlementActivity runs it: the view model observes the page's lifecycle. */
    private fun openPage() {
        val page = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        page.registry.addObserver(viewModel)
        page.registry.currentState = Lifecycle.State.CREATED
    }

    @Test
    fun theDeJaVooDevicesWithTheirTransactions_thenSettlingTheChosenOnes() {
        openPage()
        waitFor { viewModel.payDeviceList.size == 3 && viewModel.payDeviceList.any { it.transactionCount == "2" } }
        val rows = viewModel.payDeviceList.map { Triple(it.device_id, it.transactionAmount, it.transactionCount) }
        assertEquals(listOf(Triple("d-1", 2000L, "2"), Triple("d-2", 500L, "1"), Triple("d-3", 0L, "0")), rows)

        // Front and Patio chosen: the total is Front's; Patio has nothing to settle and is not sent.
        viewModel.payDeviceList[0].isCheck.value = true
        viewModel.payDeviceList[2].isCheck.value = true
        viewModel.recalculateSelectedTotal()
        assertEquals(2000L, viewModel.amount)
        var started = false
        viewModel.checkAmount { started = true }
        val settled = { backend.received().filter { it.path.endsWith("ipos_pays/spin/update") }.map { it.param("device_id_list") } }
        waitFor { settled().isNotEmpty() }
        assertTrue(started)
        assertEquals(listOf<String?>("""["d-1"]"""), settled())
    }

    @Test
    fun theConfirmationsHeaderCheckboxChoosesEveryConnectedDevice_andTheTotalFollows() {
        backend.putShopSetting("shop-1", "pay_devices_dejavoo_spin", listOf(
            mapOf("device_id" to "d-1", "name" to "Front", "isConnect" to true),
            mapOf("device_id" to "d-2", "name" to "Bar", "isConnect" to true),
            mapOf("device_id" to "d-3", "name" to "Patio", "isConnect" to true),
        ))
        openPage()
        waitFor { viewModel.payDeviceList.size == 3 && viewModel.payDeviceList.any { it.transactionCount == "2" } }
        // The confirmation as the settlement list shows it, on the page that holds the view model.
        CrmGraph.show(viewModel) { DeJaVooConfirmSettlementDialog(onDismissRequest = {}, onSettleClicked = {}) }
        val total = { amount: Long -> "${app.getString(R.string.common_total)}: ${MoneyFormatter.formatCurrency(amount)}" }

        // Front chosen on its row, then the header: every connected device is chosen, Front's and Bar's total.
        compose.onNodeWithText("Front", substring = true).performClick()
        compose.onNodeWithText(total(2000L)).assertExists()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(listOf(true, true, true), viewModel.payDeviceList.map { it.isCheck.value })
        assertEquals(2500L, viewModel.amount)
        compose.onNodeWithText(total(2500L)).assertExists()

        // The header again: none chosen, nothing to settle.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(0L, viewModel.amount)
        compose.onNodeWithText(total(0L)).assertExists()
    }
}
