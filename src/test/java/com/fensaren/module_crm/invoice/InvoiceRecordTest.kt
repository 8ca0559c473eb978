package com.fensaren.module_crm.invoice

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.fensaren.calrilio.R
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import event.AppEventHub
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore

/**
 * The invoice records: the workbench's entry for them is on only while the shop invoices, and it
 * opens the invoice-record web page of the shop's invoicing platform (Israel's own page for
 * Green Invoice).
 */
@RunWith(CalriLioTestRunner::class)
class InvoiceRecordTest : StartTestBase() {
    private val pages = mutableListOf<String>()
    private val listening = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun signedIn() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Cashier", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        // What the main screen hears: the pages it is asked to open.
        listening.launch {
            AppEventHub.eventFlow.collect { event ->
                val page = event.data
                if (event.event == "main_event_change_page" && page is MainChangePageEventModel && page.mainPage == "web_page") {
                    synchronized(pages) { pages.add(page.webPageUrl.orEmpty()) }
                }
            }
        }
    }

    @After
    fun stop() {
        listening.cancel()
    }

    private fun setting(platform: String, enabled: Boolean) = backend.putShopSetting(
        SHOP_ID, "e_invoice_setting",
        mapOf("platform" to platform, "invoicing_configuration" to mapOf("enable" to enabled)),
    )

    private fun <T : Any> await(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    @Test
    fun theRecordsEntryFollowsTheShopsInvoicing() {
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        val workbench = ViewModelProvider(host)[V2WorkBenchViewModel::class.java]
        val entry = workbench.menuList.single { it.iconRes == R.drawable.ic_work_bench_invoice_record }

        // A shop that doesn't invoice: the entry is off.
        setting("myinvois", enabled = false)
        workbench.initData()
        await("the entry off") { workbench.getInvoiceSetting()?.takeIf { !entry.enable } }

        setting("myinvois", enabled = true)
        workbench.initData()
        await("the entry on") { workbench.getInvoiceSetting()?.takeIf { entry.enable } }
        runBlocking { entry.onClickLogic() }
        await("the records page") { synchronized(pages) { pages.toList() }.takeIf { it.size == 1 } }

        setting("green_invoice", enabled = true)
        workbench.initData()
        await("the Israeli setting") { workbench.getInvoiceSetting()?.takeIf { it.platform == "green_invoice" } }
        runBlocking { entry.onClickLogic() }
        val opened = await("the Israeli records page") { synchronized(pages) { pages.toList() }.takeIf { it.size == 2 } }

        assertTrue(opened[0], opened[0].endsWith("pages/home/invoice_record"))
        assertTrue(opened[1], opened[1].endsWith("pages/home/invoice_record_il"))
    }
}
