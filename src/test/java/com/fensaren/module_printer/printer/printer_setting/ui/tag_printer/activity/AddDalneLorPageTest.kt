package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import androidx.lifecycle.ViewModelProvider
import app.printer.nav.PrinterNavigator
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The add / edit tag printer page as the program opens it: the tag printer list's edit route
 * (/module_printer/add_tag_printer with the printer's id) starts the page, whose view models come
 * from the program's graph; the page loads the printer, hands its kitchen receipt to the dish
 * selection, and saving the edited form replaces the printer and closes the page.
 */
@RunWith(CalriLioTestRunner::class)
class AddDalneLorPageTest : StartTestBase() {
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
    fun theEditRouteOpensThePrinterAndSavingReplacesIt() {
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(PrinterEntity(shop_id = shop, sn = "192.168.1.70", name = "Labels", printer_type = "lan", printer_brand = "universal", printer_language = "tspl", print_width = 0))
            printers.savePrinter(PrinterEntity(shop_id = shop, sn = "192.168.1.71", name = "Other labels", printer_type = "lan", printer_brand = "universal", printer_language = "tspl"))
        }
        val saved = runBlocking { printers.getPrinterBySn(shop, "192.168.1.70") }!!

        PrinterNavigator.openAddDalneLor(saved.id!!, 0)
        val started = awaitStartedActivity("the tag printer page")
        assertEquals(AddDalneLorActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(AddDalneLorActivity::class.java, started).setup().get()
        val form = ViewModelProvider(page)[AddDalneLorViewModel::class.java]
        awaitOnMain("the printer on the page") { form.getPrinterName().value.takeIf { it == "Labels" } }
        assertEquals("192.168.1.70", form.getLanIpAddress())
        val dishes = ViewModelProvider(page)[PrinterProductSettingViewModel::class.java]
        assertSame(form.getKitchenReceiptModel(), dishes.currentProduct)

        form.getPrinterName().value = "Bar labels"
        form.printWidth.value = 1
        form.validateAndSave(page)
        awaitOnMain("the page to close") { page.isFinishing.takeIf { it } }

        val after = runBlocking { printers.getPrinters(shop) }.associateBy { it.sn }
        assertEquals(setOf("192.168.1.70", "192.168.1.71"), after.keys)
        assertEquals("Bar labels", after.getValue("192.168.1.70").name)
        assertEquals(1, after.getValue("192.168.1.70").print_width)
        assertEquals("Other labels", after.getValue("192.168.1.71").name)
    }
}
