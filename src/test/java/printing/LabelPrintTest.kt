package printing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printer.LanPrinterConnection
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn
import java.util.UUID

/**
 * Labels from an order (the order detail's "print label", OrderOperationViewModel from the
 * program's graph): every sub-order of the order is read from the server, and each saved TSPL
 * (tag) printer whose kitchen setting prints kitchen_preparation gets one label per unit of each
 * dish in its product scope (by SPU or category); canceled dishes get none. The network printer
 * stand-in is the tag printer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class LabelPrintTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private lateinit var backend: BackendStandIn
    private val events = mutableListOf<String?>()
    private val collector = CoroutineScope(Dispatchers.Unconfined)
    private lateinit var printers: PrinterRepository

    private fun dish(spuId: String, name: String, quantity: Int, category: String, status: String = "normal") = mapOf(
        "spu_id" to spuId, "spu_name" to name, "name" to name, "quantity" to quantity, "status" to status,
        "category_list" to listOf(mapOf("id" to category, "name" to category)),
        "fare" to mapOf("item_sale_price" to 650),
    )

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop(shop, "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = "supplier-1"), "Mia")
        backend.checkout.putCheckoutOrder(shop, "O-9", mapOf(
            "order_type" to "in-store", "pick_up_code" to "A7",
            "sub_orders" to listOf(
                mapOf(
                    "id" to "S-1", "type" to "in-store",
                    "dishes_items" to listOf(
                        dish("spu-1", "Noodles", 2, "mains"),
                        dish("spu-2", "Lemonade", 1, "drinks"),
                        dish("spu-3", "Dumplings", 1, "mains", status = "canceled"),
                    ),
                ),
                mapOf("id" to "S-2", "type" to "in-store", "dishes_items" to listOf(dish("spu-4", "Rice", 1, "sides"))),
            ),
        ))
        PrinterConnectionManager.connections.clear()
        printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = "127.0.0.1", name = "Labels", printer_type = "lan",
                    printer_brand = "universal", printer_mode = "text", printer_command_type = "tspl",
                    print_setting = PrinterSetting(
                        kitchen_setting_list = listOf(
                            KitchenSetting(
                                // Noodles by its SPU, Rice and Dumplings by their categories; no drinks.
                                print_product_setting = PrintProductScope(
                                    is_print_all = false,
                                    spu_scope_values = listOf("spu-1"),
                                    category_scope_values = listOf("sides", "mains"),
                                ),
                                receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1)),
                            )
                        )
                    ),
                )
            )
        }
    }

    @After
    fun stop() {
        collector.cancel()
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.shopModelItem = null
    }

    /**
     * Runs [block] with the printer at 127.0.0.1 connected, as the printer status service connects
     * the saved network printers when the app starts.
     */
    private fun withConnectedPrinter(block: (NetworkPrinterStandIn) -> Any?) = NetworkPrinterStandIn().use { printer ->
        LanPrinterConnection.port = printer.port()
        PrinterConnectionManager.connect("127.0.0.1", "lan", "universal", {}, {})
        HomeGraph.awaitOnMain("the tag printer to connect") {
            PrinterConnectionManager.isConnected("127.0.0.1").takeIf { it }
        }
        block(printer)
    }

    @Test
    fun theOrdersLabelsReachTheTagPrinter() {
        withConnectedPrinter { printer ->
            val page = HomeGraph.viewModel(app, OrderOperationViewModel::class.java)
            collector.launch { page.eventFlow.collect { events.add(it?.event) } }
            page.printTag("O-9")

            // The last label's PRINT follows its name: wait until it has come too.
            val labels = HomeGraph.awaitOnMain("the last label") {
                printer.text().takeIf { it.substringAfter("Rice", "").contains("PRINT") }
            }
            // One label per unit: Noodles 1/2 and 2/2, then Rice 1/1 from the second sub-order.
            assertEquals(labels, 3, Regex("PRINT 1").findAll(labels).count())
            assertEquals(labels, 2, Regex("Noodles").findAll(labels).count())
            assertTrue(labels, labels.contains("#A7 1/2") && labels.contains("#A7 2/2"))
            assertEquals(labels, 1, Regex("Rice").findAll(labels).count())
            assertFalse(labels, labels.contains("Lemonade"))
            assertFalse(labels, labels.contains("Dumplings"))
        }
        val asked = backend.received().map { it.path }
        assertEquals(
            listOf("S-1", "S-2"),
            asked.filter { it.contains("sub_order/detail/") }.map { it.substringAfterLast('/') },
        )
        assertFalse(events.contains("event_fail"))
    }

    @Test
    fun aTagPrinterThatIsNotConnectedFailsThePrintThoughALaterOneTakesIt() {
        runBlocking { // the newer, listed first, never connected
            printers.savePrinter(printers.getTsplPrinters(shop).single().copy(id = null, sn = "127.0.0.2", create_at = 1))
        }
        withConnectedPrinter {
            val page = HomeGraph.viewModel(app, OrderOperationViewModel::class.java)
            collector.launch { page.eventFlow.collect { events.add(it?.event) } }
            page.printTag("O-9")

            HomeGraph.awaitOnMain("the print failure") { events.firstOrNull { it == "event_fail" } }
        }
    }
}
