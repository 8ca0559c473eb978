package com.fensaren.module_delivery.order_detail

import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.print.connectNetworkPrinter
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import delivery.DeliveryNavigator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.printer.NetworkPrinterStandIn

/**
 * An online order's detail, opened by its route as the home's order cards open it: its dishes and
 * total as the backend holds them, printing its receipt (on the shop's connected receipt printer
 * too), and its kitchen labels, one per dish unit, on the shop's label printer (the network printer
 * stand-in);
 * another shop's order shows nothing.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalriLioDeliveryOrderDetailTest : StartTestBase() {

    @Before
    fun signedInWithOrders() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        backend.delivery.addDeliveryOrder(SHOP_ID, "D-1", "calrilio", "preparing", "self_pick_up", "A12", 1_000)
            .addItem("Satay", 2, 1500)
            .addItem("Iced tea", 1, 800)
        backend.delivery.addDeliveryOrder("shop-2", "D-9", "calrilio", "preparing", "self_delivery", "B01", 2_000)
            .addItem("Rice", 1, 500)
    }

    private fun openDetail(orderId: String): DeliveryOrderDetailViewModel {
        DeliveryNavigator.navigateToOrderDetail(orderId)
        val intent = awaitStartedActivity("the order detail")
        assertEquals(CalriLioDeliveryOrderDetailActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(CalriLioDeliveryOrderDetailActivity::class.java, intent).setup().get()
        return ViewModelProvider(screen)[DeliveryOrderDetailViewModel::class.java]
    }

    @Test
    fun theOrderShowsItsDishesAndTotalAndPrintsItsReceipt() {
        val detail = openDetail("D-1")

        val order = awaitOnMain("the order's detail") { detail.orderDetailState.value }
        assertEquals(listOf("Satay", "Iced tea"), order.dishesItemInfo!!.items!!.map { it.name })
        assertEquals(3800L, order.fare.totalPrice)
        assertTrue(detail.isCalrilio.value)

        detail.printOrder()
        awaitOnMain("the print request") { backend.delivery.deliveryOrder("D-1").printRequests.takeIf { it == 1 } }
    }

    @Test
    fun theKitchenLabelsGoToTheLabelPrinterOnePerDishUnit() {
        NetworkPrinterStandIn(LABEL_PRINTER, 0).use { printer ->
            LanPrinterConnection.port = printer.port()
            runBlocking { printers().savePrinter(labelPrinter()) }
            val detail = openDetail("D-1")
            awaitOnMain("the order's detail") { detail.orderDetailState.value }

            detail.printTag()

            val labels = awaitOnMain("three labels") {
                printer.text().split("CLS").drop(1).takeIf { it.size == 3 && it.last().contains("PRINT 1") }
            }
            assertTrue(labels[0].contains("#A12 1/2") && labels[0].contains("Satay"))
            assertTrue(labels[1].contains("#A12 2/2") && labels[1].contains("Satay"))
            assertTrue(labels[2].contains("#A12 1/1") && labels[2].contains("Iced tea"))
        }
    }

    @Test
    fun theReceiptPrintsOnTheConnectedReceiptPrinter() {
        backend.printers.putReceiptTemplate(SHOP_ID, "customer_self_pick_up", mapOf("template_type" to "customer_self_pick_up",
            "rows" to listOf(mapOf("type" to "text", "content" to "PICK UP RECEIPT"))))
        backend.printers.putPrintContent(SHOP_ID, "D-1", mapOf("order" to mapOf("order_id" to "D-1")))
        NetworkPrinterStandIn(RECEIPT_PRINTER, 0).use { printer ->
            LanPrinterConnection.port = printer.port()
            runBlocking { printers().savePrinter(receiptPrinter()) }
            connectNetworkPrinter(RECEIPT_PRINTER)
            val detail = openDetail("D-1")
            awaitOnMain("the order's detail") { detail.orderDetailState.value }

            detail.printOrder()

            awaitOnMain("the receipt") { printer.text().takeIf { it.contains("PICK UP RECEIPT") } }
        }
        PrinterConnectionManager.connections.remove(RECEIPT_PRINTER)?.disconnect()
    }

    /** The shop's printers, as the program's graph makes their repository. */
    private fun printers() = (DaggerCalriLioComponent.builder()
        .apply { applicationModule = ApplicationContextModule(app) }
        .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()

    /** A network label (TSPL) printer that prints the kitchen labels of every dish. */
    private fun labelPrinter() = PrinterEntity(
        shop_id = SHOP_ID,
        sn = LABEL_PRINTER,
        name = "Kitchen labels",
        printer_type = "lan",
        printer_brand = "universal",
        printer_command_type = "tspl",
        print_setting = PrinterSetting(
            kitchen_setting_list = listOf(KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1))))
        ),
    )

    /** A network receipt printer that prints the receipt of a pick-up order. */
    private fun receiptPrinter() = PrinterEntity(
        shop_id = SHOP_ID,
        sn = RECEIPT_PRINTER,
        name = "Front",
        printer_type = "lan",
        printer_brand = "universal",
        printer_mode = "text",
        printer_command_type = "universal_receipt",
        print_setting = PrinterSetting(
            order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting("customer_self_pick_up", 1))))
        ),
    )

    @Test
    fun anotherShopsOrderShowsNothing() {
        val detail = openDetail("D-9")

        awaitOnMain("the load finished") { detail.loadState.value.takeIf { it == LoadState.Completed } }
        assertNull(detail.orderDetailState.value)
        assertEquals(0, backend.delivery.deliveryOrder("D-9").printRequests)
    }

    @Test
    fun aStaffWithoutTheRefundPermissionIsNotOfferedARefund() {
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = SHOP_ID, permissions = listOf("login")))))
        val detail = openDetail("D-1")

        awaitOnMain("the refund hidden") { detail.isPageVisible.value.takeIf { !it } }
    }

    companion object {
        /** The label printer's address: a loopback address of its own, so no other printer's link is reused. */
        const val LABEL_PRINTER = "127.0.0.3"
        /** The receipt printer's address, likewise its own. */
        const val RECEIPT_PRINTER = "127.0.0.4"
    }
}
