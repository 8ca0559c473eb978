package com.fensaren.module_table.bar_tab

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.pax.poslinksemiintegration.POSLinkSemi
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Opening a bar tab with a card pre-authorisation on the shop's payment terminal (the PAX
 * stand-in): an approved card opens the tab with the card's details and the amount held; a card
 * that the terminal declines opens nothing and offers a plain tab instead, which the cashier takes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class BarTabPreAuthTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: the tabs of shop-1 by customer name, with what was sent to open them. */
    private val openTabs get() = backend.tables.barTabs("shop-1")

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.putShopSetting("shop-1", "bar_tab_setting", mapOf("is_open" to true))
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
    }

    @After
    fun stop() {
        POSLinkSemi.getInstance().disconnectDevice(TERMINAL_ADDRESS)
    }

    private fun <T : Any> awaitOnMain(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    @Test
    fun anApprovedCardOpensATabAndADeclinedOneOffersAPlainTab() {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        runBlocking {
            component.createShopRepository().savePaymentTerminalConfig(
                PaymentTerminalConfigModel(name = "Counter", ip = "10.0.0.5", port = "10009")
            )
        }
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        val vm = (graph.getHiltViewModelMap()[BarTabListViewModel::class.java] as Provider<*>).get() as BarTabListViewModel
        // The terminal that the shop's setting reaches (ip:port), with the guest's card at its reader.
        val terminal = POSLinkSemi.getInstance().connectDevice(TERMINAL_ADDRESS, "SN-0107", "A920")

        terminal.presentCard("4111111111111111", "CHIP", false)
        vm.startPreAuth(app, "Ann", 5_000)
        val ann = awaitOnMain("Ann's tab") { openTabs["Ann"] }
        assertEquals("5000", ann["auth_amount"])
        assertEquals("1111", ann["card_number"])
        assertEquals("VISA", ann["card_type"])
        assertEquals("Counter", ann["device_name"])
        assertTrue(ann["transaction_id"].orEmpty().isNotEmpty())
        // The tab is sent before the list reloads and the result shows: wait for that dialog and
        // close it (its Confirm opens the new tab's order screen, which this test doesn't host), so
        // that the next wait can only see the next guest's.
        val approved = awaitOnMain("Ann's result") { vm.preAuthResultDialog.value }
        assertTrue(approved.isSuccess)
        vm.preAuthResultDialog.value = null

        // The issuer declines the next guest's card.
        terminal.presentCard("5500000000000004", "CONTACTLESS", true)
        vm.startPreAuth(app, "Cy", 5_000)
        val declined = awaitOnMain("the declined card's dialog") { vm.preAuthResultDialog.value?.takeIf { !it.isSuccess } }
        assertFalse(declined.isSuccess)
        assertFalse("Cy" in openTabs)

        declined.onCancelButtonClick!!.invoke()
        val cy = awaitOnMain("Cy's plain tab") { openTabs["Cy"] }
        assertNull(cy["card_number"])
        assertNull(cy["auth_amount"])
        assertEquals(listOf("Ann", "Cy"), openTabs.keys.toList())
        assertEquals(listOf("AUTH"), terminal.ledger().map { it.status })
    }

    private companion object {
        const val TERMINAL_ADDRESS = "10.0.0.5:10009"
    }
}
