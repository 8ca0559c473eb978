package com.fensaren.module_printer.printer.printer_setting.ui.template.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printer.LanPrinterConnection
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn

/**
 * Receipt templates: the page shows the shop's saved template of the chosen receipt type (from the
 * back office), a type with none saved shows its preset, and a test print of the shown template
 * reaches the chosen network printer (the network printer stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class TemplateViewModelTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
        backend.putShopSetting(
            "shop-1", "receipt_template", mapOf(
                "receipt_template_list" to listOf(
                    mapOf(
                        "receipt_type" to "customer_dine_in",
                        "header" to mapOf(
                            "status" to mapOf("include_text" to "on"),
                            "text_setting" to mapOf("text" to "WELCOME TO CORNER BISTRO"),
                        ),
                    ),
                ),
            )
        )
        PrinterConnectionManager.connections.clear()
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
        PrinterConnectionManager.connections.clear()
    }

    @Test
    fun theSavedTemplateIsShownAndTestPrintedOnTheChosenPrinter() {
        val page = HomeGraph.viewModel(app, TemplateViewModel::class.java)
        page.queryReceiptSetting()
        val shown = HomeGraph.awaitOnMain("the dine-in template") { page.template.value }
        assertEquals("WELCOME TO CORNER BISTRO", shown.header.text_setting?.text)

        NetworkPrinterStandIn().use { printer ->
            LanPrinterConnection.port = printer.port()
            page.onLocalPrinterSelected(
                PrinterEntity(shop_id = "shop-1", sn = "127.0.0.1", name = "Front", printer_type = "lan", printer_brand = "universal", printer_mode = "text")
            )
            HomeGraph.awaitOnMain("the test print") { printer.text().takeIf { it.contains("WELCOME TO CORNER BISTRO") } }
        }

        // Takeaway has no saved template: its preset is shown, not the dine-in one.
        page.typeIndex.value = 1
        page.fetchTemplate()
        val preset = HomeGraph.awaitOnMain("the takeaway preset") { page.template.value?.takeIf { it !== shown } }
        assertNotEquals("WELCOME TO CORNER BISTRO", preset.header.text_setting?.text)
        assertEquals(2, page.receiptTemplateModel!!.receipt_template_list.size)
    }
}
