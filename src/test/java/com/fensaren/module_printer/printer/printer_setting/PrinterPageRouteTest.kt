package com.fensaren.module_printer.printer.printer_setting

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.printer.nav.PrinterNavigator
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.UUID

/**
 * The printers page as the settings embed it (route /module_printer/printer_page): without a print
 * mode it is the local printers page and lists this shop's printers only; with print_mode 3 (the
 * label printer entry of the settings) it is the tag printers page.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterPageRouteTest : StartTestBase() {
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private var host: ActivityController<PrinterSettingDetailActivity>? = null

    @Before
    fun inTheShop() {
        // Signed in: a refused (401) call would cancel every call in flight, the next test's too.
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = SUPPLIER_ID), "Manager")
    }

    @After
    fun closeThePage() {
        // Compose's main-thread dispatcher must see its posts run before the next test draws.
        host?.pause()?.stop()?.destroy()
        host = null
        ShopUtil.shopModelItem = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The route's fragment, shown in a screen of the app's own graph. */
    private fun show(page: Fragment): PrinterSettingViewModel {
        val controller = Robolectric.buildActivity(PrinterSettingDetailActivity::class.java,
            android.content.Intent().putExtra(SettingType.ADD_PRINTER.key, SettingType.ADD_PRINTER.type)).setup()
        host = controller
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return ViewModelProvider(page)[PrinterSettingViewModel::class.java]
    }

    @Test
    fun withoutAPrintModeItListsTheShopsLocalPrinters() {
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(PrinterEntity(shop_id = shop, sn = "AA:BB:CC:00:00:01", name = "Bar", printer_type = "bluetooth", printer_brand = "epson", printer_mode = "text"))
            printers.savePrinter(PrinterEntity(shop_id = shop, sn = "AA:BB:CC:00:00:02", name = "Kitchen", printer_type = "bluetooth", printer_brand = "epson", printer_mode = "text"))
            printers.savePrinter(PrinterEntity(shop_id = "shop-elsewhere", sn = "AA:BB:CC:00:00:03", name = "Elsewhere", printer_type = "bluetooth", printer_brand = "epson", printer_mode = "text"))
        }

        val page = PrinterNavigator.printerPageFragment()
        assertEquals(PrinterFragment::class.java, page.javaClass)
        val list = show(page)

        assertEquals("connection", list.currentPage.value)
        assertEquals(listOf("Bar", "Kitchen"), awaitOnMain("the shop's printers") {
            list.printers.map { it.name }.sorted().takeIf { it.size == 2 }
        })
    }

    @Test
    fun printModeThreeIsTheTagPrintersPage() {
        val list = show(PrinterNavigator.printerPageFragment(PrinterFragment.TAG_PRINTER_MODE))
        assertEquals("tag_printer", list.currentPage.value)
    }
}
