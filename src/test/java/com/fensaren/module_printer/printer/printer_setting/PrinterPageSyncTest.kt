package com.fensaren.module_printer.printer.printer_setting

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import java.util.UUID

/**
 * The printers page's sync with the back office, through the program's graph: the tablet
 * uploads its printers; when the back office's copy then differs (a printer renamed there, with a
 * newer version), the page shows that it does, and syncing takes the back office's printer over
 * while leaving the unchanged one (and a copied printer without a serial) alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class PrinterPageSyncTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private lateinit var component: DaggerCalriLioComponent.CalriLioComponentImpl
    // The app's database lives as long as the process: each test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop(shop, "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = "supplier-1"), "Mia")
        component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
    }

    private fun printer(sn: String, name: String) = PrinterEntity(
        shop_id = shop, sn = sn, name = name, printer_type = "bluetooth", printer_brand = "epson", printer_mode = "text",
    ).apply { update_at = 100 }

    @Test
    fun aPrinterRenamedInTheBackOfficeIsTakenOverBySync() {
        val page = HomeGraph.viewModel(app, PrinterSettingViewModel::class.java)
        val printers = component.createPrinterRepository()
        runBlocking {
            printers.savePrinter(printer(BAR, "Bar"))
            printers.savePrinter(printer(KITCHEN, "Kitchen"))
        }
        val config = HomeGraph.graph.createPrintTaskRepository()
        assertTrue(runBlocking { config.uploadSettings(shop) }.isSuccess)
        val copy = backend.printers.localPrinters(shop, DeviceUtils.getManufacturer(), DeviceUtils.getModel())!!
        assertEquals(setOf(BAR, KITCHEN), copy.printers.map { it["sn"] }.toSet())
        assertFalse(runBlocking { config.loadConfig(shop) }.hasChanged)

        // The back office renames the bar printer and holds a printer that lost its serial.
        val bar = copy.printers.first { it["sn"] == BAR }
        bar["name"] = "Bar (front)"
        bar["update_at"] = 200
        copy.printers.add(mutableMapOf("sn" to "", "name" to "No serial", "update_at" to 300))

        page.initialize()
        HomeGraph.awaitOnMain("the page to see the back office's change") { page.syncingState.value.takeIf { it } }

        page.syncLocalPrinters()
        HomeGraph.awaitOnMain("the renamed printer") {
            runBlocking { printers.getPrinterBySn(shop, BAR) }?.name?.takeIf { it == "Bar (front)" }
        }
        HomeGraph.awaitOnMain("the sync to end") { (!page.syncTipState.value).takeIf { it } }
        assertFalse(page.syncingState.value)
        assertEquals(200L, runBlocking { printers.getPrinterBySn(shop, BAR) }!!.update_at)
        assertEquals("Kitchen", runBlocking { printers.getPrinterBySn(shop, KITCHEN) }!!.name)
        assertEquals(2, runBlocking { printers.getPrinters(shop) }.size)
    }

    companion object {
        const val BAR = "AA:BB:CC:00:00:01"
        const val KITCHEN = "AA:BB:CC:00:00:02"
    }
}
