package com.fensaren.calrilio.print

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn
import java.util.UUID

/**
 * Automatic printing of an order placed on the order screen (CommonOrderViewModel.placeOrder, from
 * the program's graph, with the main screen's AutoPrintViewModel observing): the shop's print
 * setting asks for the kitchen ticket, the order receipt and the checkout receipt when a dine-in
 * order is confirmed, so one job of each is queued (WebSocketHub.retryPrintChannel) and taken by the
 * view model: the kitchen ticket with the order's dishes reaches the kitchen printer, the order
 * receipt the receipt printer (network printer stand-ins), and the checkout receipt, which neither
 * printer prints, prints nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class OrderAutoPrintTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private lateinit var host: LifecycleRegistry

    private val noodles = DishModelEntity(id = "noodles", name = "Noodles", sku_list = listOf(SkuModel(id = "big", sale_price = 1200)))
    private val dumplings = DishModelEntity(id = "dumplings", name = "Dumplings", sku_list = listOf(SkuModel(id = "six", sale_price = 800)))

    private fun template(type: String, vararg rows: Map<String, Any>) = mapOf("template_type" to type, "rows" to rows.toList() + mapOf(
        "type" to "list", "data_key" to "dishes", "rows" to listOf(mapOf("type" to "text", "content" to "{quantity} x {name}")),
    ))

    private fun printer(sn: String, name: String, setting: PrinterSetting) = PrinterEntity(
        shop_id = shop, sn = sn, name = name, printer_type = "lan", printer_brand = "universal",
        printer_mode = "text", printer_command_type = "universal_receipt", print_setting = setting,
    )

    @After
    fun stop() {
        if (::host.isInitialized) host.currentState = Lifecycle.State.DESTROYED
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.shopModelItem = null
        ShopUtil.operateSetting = null
        ShopUtil.companySetting = null
    }

    @Test
    fun aPlacedOrdersKitchenTicketAndReceiptReachTheirPrinters() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop(shop, "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = "supplier-1"), "Mia")
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = shop, permissions = listOf("place_order")))))
        // Orders go out under the second fee version only, as the main screen has loaded it.
        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        ShopUtil.companySetting = null
        backend.putShopSetting(shop, "menu", listOf(mapOf("category_id" to "c-1", "name" to "Mains", "dishes_list" to listOf(noodles, dumplings))))
        backend.putSupplierSetting("supplier-1", "company_setting", mapOf("receipt_print_setting" to mapOf(
            "auto_print_conditions_v2" to listOf(mapOf("name" to "dine_in", "print_receipts" to listOf("checkout", "preparation", "order").map {
                mapOf("name" to it, "is_open" to true, "trigger_points" to listOf("order_confirm"))
            })),
        )))
        backend.printers.putReceiptTemplate(shop, "kitchen_preparation", template("kitchen_preparation", mapOf("type" to "text", "content" to "KITCHEN {order_no}")))
        backend.printers.putReceiptTemplate(shop, "customer_dine_in", template("customer_dine_in", mapOf("type" to "text", "content" to "RECEIPT {order_no} TOTAL {total}")))
        PrinterConnectionManager.connections.clear()
        val printers = (DaggerCalriLioComponent.builder().apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        runBlocking {
            printers.savePrinter(printer("127.0.0.1", "Front", PrinterSetting(
                order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting("customer_dine_in", 1)))))))
            printers.savePrinter(printer("127.0.0.2", "Kitchen", PrinterSetting(
                kitchen_setting_list = listOf(KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1)))))))
        }

        NetworkPrinterStandIn().use { receipts ->
            NetworkPrinterStandIn("127.0.0.2", receipts.port()).use { kitchen ->
                LanPrinterConnection.port = receipts.port()
                connectNetworkPrinter("127.0.0.1")
                connectNetworkPrinter("127.0.0.2")
                host = observeAutoPrint(app)

                val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
                order.addToShopCart(noodles)
                order.addToShopCart(noodles)
                order.addToShopCart(dumplings)
                var placed: Boolean? = null
                order.placeOrder { placed = it }
                assertTrue(HomeGraph.awaitOnMain("the order's answer") { placed })
                val orderId = backend.orderTaking.placed().single().orderId

                val ticket = HomeGraph.awaitOnMain("the kitchen ticket") { kitchen.text().takeIf { it.contains("1 x Dumplings") } }
                assertTrue(ticket, ticket.contains("KITCHEN $orderId") && ticket.contains("2 x Noodles"))
                val receipt = HomeGraph.awaitOnMain("the receipt") { receipts.text().takeIf { it.contains("1 x Dumplings") } }
                assertTrue(receipt, receipt.contains("RECEIPT $orderId TOTAL 3200") && receipt.contains("2 x Noodles"))
                assertFalse(receipt, receipt.contains("KITCHEN"))
                assertFalse(ticket, ticket.contains("RECEIPT"))
            }
        }
        val queries = backend.printers.contentQueries()
        assertEquals(setOf("kitchen_preparation", "customer_dine_in"), queries.map { it["receipt_type"] }.toSet())
        assertEquals(2, queries.size)
        assertTrue(WebSocketHub.retryPrintChannel.isEmpty)
    }
}
