package printing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.KitchenSetting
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
 * A kitchen ticket from an order (the order detail's "print kitchen receipt" with the dishes
 * chosen, OrderOperationViewModel from the program's graph): each saved printer whose kitchen
 * setting prints kitchen_preparation tickets gets the ticket, made from the shop's kitchen
 * template and the order's print content as the server renders it for the chosen dishes only
 * (the network printer stand-in is the kitchen printer). A kitchen printer that is not connected
 * fails the print (the page's failure event) and asks the server for nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class KitchenTicketPrintTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private lateinit var backend: BackendStandIn
    private val events = mutableListOf<String?>()
    private val collector = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop(shop, "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = "supplier-1"), "Mia")
        backend.printers.putReceiptTemplate(
            shop, "kitchen_preparation", mapOf(
                "template_type" to "kitchen_preparation",
                "rows" to listOf(
                    mapOf("type" to "text", "content" to "KITCHEN TABLE {table_name}"),
                    mapOf(
                        "type" to "list", "data_key" to "dishes",
                        "rows" to listOf(mapOf("type" to "text", "content" to "{quantity} x {name}")),
                    ),
                ),
            )
        )
        backend.printers.putPrintContent(
            shop, "O-7", mapOf(
                "order" to mapOf("table_name" to "T5"),
                "dishes" to listOf(
                    mapOf("spu_id" to "spu-1", "name" to "Noodles", "quantity" to 2),
                    mapOf("spu_id" to "spu-2", "name" to "Dumplings", "quantity" to 1),
                ),
            )
        )
        PrinterConnectionManager.connections.clear()
    }

    @After
    fun stop() {
        collector.cancel()
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.shopModelItem = null
    }

    private fun saveKitchenPrinter(sn: String = "127.0.0.1", createAt: Long = 0) {
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = sn, name = "Kitchen", printer_type = "lan", create_at = createAt,
                    printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                    print_setting = PrinterSetting(
                        kitchen_setting_list = listOf(
                            KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1)))
                        )
                    ),
                )
            )
        }
    }

    /**
     * Runs [block] with the printer at 127.0.0.1 connected, as the printer status service connects
     * the saved network printers when the app starts.
     */
    private fun withConnectedPrinter(block: (NetworkPrinterStandIn) -> Any?) = NetworkPrinterStandIn().use { printer ->
        LanPrinterConnection.port = printer.port()
        PrinterConnectionManager.connect("127.0.0.1", "lan", "universal", {}, {})
        HomeGraph.awaitOnMain("the kitchen printer to connect") {
            PrinterConnectionManager.isConnected("127.0.0.1").takeIf { it }
        }
        block(printer)
    }

    private fun orderPage(): OrderOperationViewModel {
        val page = HomeGraph.viewModel(app, OrderOperationViewModel::class.java)
        collector.launch { page.eventFlow.collect { events.add(it?.event) } }
        return page
    }

    @Test
    fun theTicketOfTheChosenDishesReachesTheKitchenPrinter() {
        saveKitchenPrinter()
        withConnectedPrinter { printer ->
            orderPage().printKitchenReceipt("O-7", listOf("S-1"), listOf("spu-1"))

            val ticket = HomeGraph.awaitOnMain("the ticket") { printer.text().takeIf { it.contains("2 x Noodles") } }
            assertTrue(ticket, ticket.contains("KITCHEN TABLE T5"))
            assertFalse(ticket, ticket.contains("Dumplings"))
        }
        val query = backend.printers.contentQueries().single()
        assertEquals("kitchen_preparation", query["receipt_type"])
        assertEquals("O-7", query["order_id"])
        assertEquals(listOf("spu-1"), query["print_spu_ids"])
        assertFalse(events.contains("event_fail"))
    }

    @Test
    fun aKitchenPrinterThatIsNotConnectedFailsThePrint() {
        saveKitchenPrinter()
        orderPage().printKitchenReceipt("O-7", listOf("S-1"), listOf("spu-1"))

        HomeGraph.awaitOnMain("the print failure") { events.firstOrNull { it == "event_fail" } }
        assertTrue(backend.printers.contentQueries().isEmpty())
    }

    @Test
    fun anUnreachableKitchenPrinterFailsThePrintThoughALaterOneTakesIt() {
        saveKitchenPrinter()
        saveKitchenPrinter(sn = "127.0.0.2", createAt = 1) // the newer, listed first, never connected
        withConnectedPrinter {
            orderPage().printKitchenReceipt("O-7", listOf("S-1"), listOf("spu-1"))

            HomeGraph.awaitOnMain("the print failure") { events.firstOrNull { it == "event_fail" } }
        }
    }
}
