package com.fensaren.calrilio.print

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import app.events.AppWebSocketManager
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.connectRealtime
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.project_common.new_printer.PrinterConnectionManager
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
import org.robolectric.annotation.Config
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.backend.BackendStandIn
import stubs.backend.HomeRoutes
import stubs.printer.NetworkPrinterStandIn
import java.util.UUID

/**
 * Automatic printing of a print message that the server pushes when another device asks it to
 * print an order (over the app's real-time connection to AppWebSocketManager.printerPrint, collected
 * by the main screen's AutoPrintViewModel from the program's graph once its host is created): the task is
 * taken as pending at the back office, queued on the shop's receipt printer whose order setting
 * prints that receipt type, and the customer receipt made from the shop's template and the order's
 * print content reaches the printer (the network printer stand-in). A message for
 * a receipt type that no printer prints (here a takeaway receipt) prints nothing, and a printer
 * whose order setting leaves out other devices' orders does not keep the others from printing them.
 * An unpaid order's receipt printed again from its detail (the print options' order receipt) prints
 * on the receipt printer, and the server is asked to print the customer paper type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AutoPrintTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private lateinit var backend: BackendStandIn
    private lateinit var host: LifecycleRegistry
    private lateinit var staff: BackendStandIn.Staff

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop(shop, "Corner Bistro", "supplier-1", "US", true)
        staff = HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = "supplier-1"), "Mia")
        for (type in listOf("customer_dine_in", "customer_take_away")) {
            backend.printers.putReceiptTemplate(
                shop, type, mapOf(
                    "template_type" to type,
                    "rows" to listOf(
                        mapOf("type" to "text", "content" to "RECEIPT $type {order_no}"),
                        mapOf(
                            "type" to "list", "data_key" to "dishes",
                            "rows" to listOf(mapOf("type" to "text", "content" to "{quantity} x {name}")),
                        ),
                        mapOf("type" to "text", "content" to "TOTAL {total}"),
                    ),
                )
            )
        }
        HomeRoutes.addOngoingOrder(backend, shop, "O-1", "in-store", "T1", 1250)
        HomeRoutes.addOngoingOrder(backend, shop, "O-2", "take-away", "", 1250)
        for ((orderId, orderNo) in listOf("O-1" to "A-101", "O-2" to "A-102")) {
            backend.printers.putPrintContent(
                shop, orderId, mapOf(
                    "order" to mapOf("order_no" to orderNo, "total" to "12.50"),
                    "dishes" to listOf(
                        mapOf("spu_id" to "spu-1", "name" to "Noodles", "quantity" to 2),
                        mapOf("spu_id" to "spu-2", "name" to "Dumplings", "quantity" to 1),
                    ),
                )
            )
        }
        PrinterConnectionManager.connections.clear()
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = "127.0.0.1", name = "Front", printer_type = "lan",
                    printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                    print_setting = PrinterSetting(
                        order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting("customer_dine_in", 1))))
                    ),
                )
            )
        }
    }

    @After
    fun stop() {
        if (::host.isInitialized) host.currentState = Lifecycle.State.DESTROYED
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.shopModelItem = null
    }

    /**
     * The app as it stands once started with [printer] as the receipt printer: the printer
     * connected, the main screen's auto-print view model observing, the real-time connection open.
     */
    private fun startMainScreen(printer: NetworkPrinterStandIn) {
        LanPrinterConnection.port = printer.port()
        connectNetworkPrinter("127.0.0.1")
        host = observeAutoPrint(app)
        HomeGraph.awaitOnMain("the print messages to be collected") {
            (AppWebSocketManager.printerPrint.subscriptionCount.value > 0).takeIf { it }
        }
        connectRealtime(backend, staff, PreferenceStore.get(app, "user_token", ""))
    }

    @Test
    fun aPushedOrderReceiptIsPrintedOnTheReceiptPrinter() {
        NetworkPrinterStandIn().use { printer ->
            startMainScreen(printer)

            val takeaway = backend.orderTaking.print(shop, "O-2", "another-staff")
            HomeGraph.awaitOnMain("the takeaway task to be taken") {
                backend.printers.taskStates().takeIf { it.contains(listOf(takeaway, "pending")) }
            }
            val dineIn = backend.orderTaking.print(shop, "O-1", "another-staff")

            val receipt = HomeGraph.awaitOnMain("the receipt") { printer.text().takeIf { it.contains("TOTAL 12.50") } }
            assertTrue(receipt, receipt.contains("RECEIPT customer_dine_in A-101"))
            assertTrue(receipt, receipt.contains("2 x Noodles"))
            assertTrue(receipt, receipt.contains("1 x Dumplings"))
            assertFalse(receipt, receipt.contains("A-102"))
            assertTrue(backend.printers.taskStates().toString(), backend.printers.taskStates().contains(listOf(dineIn, "pending")))
        }
        val queries = backend.printers.contentQueries()
        assertEquals(listOf("O-1"), queries.map { it["order_id"] })
        assertEquals("customer_dine_in", queries.single()["receipt_type"])
    }

    @Test
    fun aPrinterThatLeavesOutOtherDevicesOrdersDoesNotKeepTheReceiptPrinterFromPrintingThem() {
        // A newer printer, listed first, whose order setting prints only this tablet's own orders.
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = "127.0.0.2", name = "Bar", printer_type = "lan",
                    printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                    create_at = 1L,
                    print_setting = PrinterSetting(
                        order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting("customer_dine_in", 1)), isPrintOtherDeviceOrder = false))
                    ),
                )
            )
        }
        NetworkPrinterStandIn().use { printer ->
            startMainScreen(printer)

            backend.orderTaking.print(shop, "O-1", "another-staff")

            val receipt = HomeGraph.awaitOnMain("the receipt") { printer.text().takeIf { it.contains("TOTAL 12.50") } }
            assertTrue(receipt, receipt.contains("RECEIPT customer_dine_in A-101"))
        }
    }

    @Test
    fun anUnpaidOrdersReceiptPrintedFromItsDetailReachesTheReceiptPrinter() {
        // Signed in as login leaves it: the server's print tasks of this staff member's requests
        // are this tablet's own.
        PreferenceStore.put(app, "user_id", staff.userId)
        NetworkPrinterStandIn().use { printer ->
            startMainScreen(printer)
            // The unpaid list opens the order's detail; its print options' order receipt (onOrder).
            val detail = HomeGraph.viewModel(app, OrderDetailViewModel::class.java)
            detail.loadOrderDetail("O-1", true)
            HomeGraph.awaitOnMain("the order's detail") { detail.detailRefreshing.takeIf { it } }
            HomeGraph.viewModel(app, OrderOperationViewModel::class.java)
                .printOrder("customer", detail.orderDetailId, detail.orderDetail3)

            val receipt = HomeGraph.awaitOnMain("the receipt") { printer.text().takeIf { it.contains("TOTAL 12.50") } }
            assertTrue(receipt, receipt.contains("RECEIPT customer_dine_in A-101") && receipt.contains("1 x Dumplings"))
            // The server is asked to print it too; the print task it sends back is this tablet's own,
            // only taken.
            HomeGraph.awaitOnMain("the server's print task") { backend.printers.taskStates().firstOrNull { it[1] == "pending" } }
        }
        assertEquals(listOf(listOf("customer")), backend.orderTaking.kitchenPrints().map { it["paper_type_list"] })
    }
}

/** The printer status service connects the saved network printer [sn] as the app starts. */
internal fun connectNetworkPrinter(sn: String) {
    PrinterConnectionManager.connect(sn, "lan", "universal", {}, {})
    HomeGraph.awaitOnMain("$sn to connect") { PrinterConnectionManager.isConnected(sn).takeIf { it } }
}

/**
 * The main screen creates the auto-print view model and observes it with its own lifecycle:
 * returns that lifecycle, resumed.
 */
internal fun observeAutoPrint(app: Application): LifecycleRegistry {
    lateinit var host: LifecycleRegistry
    host = LifecycleRegistry(object : LifecycleOwner {
        override val lifecycle: Lifecycle get() = host
    })
    host.addObserver(HomeGraph.viewModel(app, AutoPrintViewModel::class.java))
    host.currentState = Lifecycle.State.RESUMED
    return host
}
