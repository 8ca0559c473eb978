package com.fensaren.module_printer.printer.printer_setting.detail

import androidx.lifecycle.ViewModelProvider
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.util.UUID

/**
 * Adding a network printer as the printers page does it: its add button opens
 * /module_printer/setting_detail, whose view model comes from the program's graph. A form without
 * a name is refused (nothing is saved, the page stays); with a name, an IP address and the order
 * receipt ticked, saving stores the printer of this shop under its IP address and closes the page;
 * a second printer at the same address is refused.
 */
@RunWith(CalriLioTestRunner::class)
class PrinterSettingDetailPageTest : StartTestBase() {
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()

    @Before
    fun inTheShop() {
        ShopUtil.shopModelItem = ShopModelItem(shopId = shop, supplierId = SUPPLIER_ID)
    }

    @After
    fun leaveTheShop() {
        ShopUtil.shopModelItem = null
    }

    private fun openAddPage(): Pair<PrinterSettingDetailActivity, SettingDetailViewModel> {
        HomeGraph.viewModel(app, PrinterSettingViewModel::class.java).trackAddPrinter()
        val started = awaitStartedActivity("the printer settings page")
        assertEquals(PrinterSettingDetailActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(PrinterSettingDetailActivity::class.java, started).setup().get()
        return page to ViewModelProvider(page)[SettingDetailViewModel::class.java]
    }

    private fun SettingDetailViewModel.fillLan(name: String, ip: String) {
        onConnectTypeChanged("lan")
        printerName.value = name
        splitSn(ip)
        orderReceiptChecked.value = true
    }

    @Test
    fun aNamedNetworkPrinterIsAddedOnceAndOneWithoutANameIsNot() {
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()

        val (page, form) = openAddPage()
        form.fillLan("", "127.0.0.1")
        form.saveSettings(page)
        assertEquals("Print please input name", awaitOnMain("the missing-name toast") { latestToastText() })
        assertEquals(false, page.isFinishing)
        assertNull(runBlocking { printers.getPrinterBySn(shop, "127.0.0.1") })

        form.printerName.value = "Front counter"
        form.saveSettings(page)
        awaitOnMain("the page to close after saving") { page.isFinishing.takeIf { it } }
        val saved: PrinterEntity = runBlocking { printers.getPrinterBySn(shop, "127.0.0.1") }!!
        assertEquals("Front counter", saved.name)
        assertEquals("lan", saved.printer_type)
        assertEquals("universal", saved.printer_brand)
        assertEquals(listOf("127.0.0.1"), runBlocking { printers.getPrinters(shop) }.map { it.sn })

        val (again, second) = openAddPage()
        second.fillLan("Kitchen", "127.0.0.1")
        second.saveSettings(again)
        awaitOnMain("the already-exists toast") { latestToastText()?.takeIf { it.contains("exist", ignoreCase = true) } }
        assertEquals(listOf("Front counter"), runBlocking { printers.getPrinters(shop) }.map { it.name })
    }
}
