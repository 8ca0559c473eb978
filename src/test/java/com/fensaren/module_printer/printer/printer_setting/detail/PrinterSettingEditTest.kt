package com.fensaren.module_printer.printer.printer_setting.detail

import androidx.lifecycle.ViewModelProvider
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import printer.navigation.PrinterRouter
import java.util.UUID

/**
 * A saved local printer's settings, opened as the printers page's list opens them
 * (PrinterRouter.openPrinterDetail -> /module_printer/setting_detail): the route's extras reach the
 * page in edit mode (name, address, paper width); emptying the name is refused, and a rename is
 * saved under the same address, leaving the shop's other printer alone, and closes the page.
 */
@RunWith(CalriLioTestRunner::class)
class PrinterSettingEditTest : StartTestBase() {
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

    @Test
    fun aSavedPrintersSettingsOpenWithItsValuesAndARenameIsSaved() {
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(PrinterEntity(sn = "127.0.0.1", name = "Front counter", shop_id = shop,
                printer_type = "lan", printer_brand = "universal", printer_mode = "text", print_width = 1))
            printers.savePrinter(PrinterEntity(sn = "127.0.0.2", name = "Kitchen", shop_id = shop,
                printer_type = "lan", printer_brand = "universal", printer_mode = "text", print_width = 0))
        }

        PrinterRouter.openPrinterDetail(SettingType.PRINTER_SETTINGS, "127.0.0.1", "Front counter", "lan", 1,
            "universal", "text", "180dpi", false, 384f)
        val started = awaitStartedActivity("the printer's settings page")
        assertEquals(PrinterSettingDetailActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(PrinterSettingDetailActivity::class.java, started).setup().get()
        val form = ViewModelProvider(page)[SettingDetailViewModel::class.java]

        assertEquals(SettingType.PRINTER_SETTINGS, form.settingType)
        awaitOnMain("the saved name on the page") { form.printerName.value.takeIf { it == "Front counter" } }
        assertEquals("127.0.0.1", form.snState.value)
        assertEquals("lan", form.connectType.value)
        assertEquals(576f, form.paperWidthDp.value)

        form.orderReceiptChecked.value = true
        form.printerName.value = ""
        form.saveSettings(page)
        assertEquals("Print please input name", awaitOnMain("the missing-name toast") { latestToastText() })
        assertEquals(false, page.isFinishing)

        form.printerName.value = "Bar"
        form.saveSettings(page)
        awaitOnMain("the page to close after saving") { page.isFinishing.takeIf { it } }
        val saved = awaitOnMain("the renamed printer") {
            runBlocking { printers.getPrinterBySn(shop, "127.0.0.1") }?.takeIf { it.name == "Bar" }
        }
        assertEquals("lan", saved.printer_type)
        assertEquals(listOf("Bar", "Kitchen"), runBlocking { printers.getPrinters(shop) }.map { it.name }.sorted())
    }
}
