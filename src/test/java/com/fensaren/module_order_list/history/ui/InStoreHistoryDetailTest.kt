package com.fensaren.module_order_list.history.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runEmptyComposeUiTest
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.GsonUtils
import app.order.navigation.OrderListNavigator
import com.fensaren.calrilio.print.connectNetworkPrinter
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import instore.history.ui.SendSmsPhoneAction
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.printer.NetworkPrinterStandIn
import java.util.UUID

/**
 * An in-store order's detail, opened by its route as the order lists open it
 * (OrderListNavigator.navigateToOrderDetail): the order the backend holds for the shop, drawn by
 * the history's detail panel; refunding an order paid on a channel the app can't pay back warns
 * first and opens the refund only once the warning is confirmed, while an order paid in cash opens
 * it straight away; cancelling (the top bar's cancel, its reason dialog's confirm) cancels an unpaid
 * order with the reason chosen, and the server's refusal to cancel a paid one is shown. A paid
 * order's detail shows its payments, its Print reprints their checkout receipts on this device's
 * receipt printer, and a bill refund's Print receipt prints the refund receipt there. A phone entered
 * for a paid bill's SMS receipt gets it.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InStoreHistoryDetailTest : StartTestBase() {
    @After
    fun stop() {
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.companySetting = null
    }

    @Before
    fun signedInWithOrders() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
        )))
        backend.checkout.putCheckoutOrder(SHOP_ID, "A-1", order("A-1", "T5", "ady", 3500L))
        backend.checkout.putCheckoutOrder(SHOP_ID, "A-2", order("A-2", "T7", "cash", 1200L))
    }

    private fun order(id: String, table: String, channel: String, total: Long, status: String = "PAID") = mapOf(
        "order_id" to id, "order_type" to "in-store", "status" to status,
        "table" to mapOf("table_num" to table),
        "fare" to mapOf("receivable_total" to total, "dishes_total" to total),
        "sub_orders" to listOf(mapOf("id" to "$id-s1", "dishes_items" to listOf(
            mapOf("name" to "Satay", "quantity" to 2), mapOf("name" to "Iced tea", "quantity" to 1),
        ))),
        "payment" to mapOf("payment_method" to "offline", "offline_payment" to mapOf(
            "pay_amount_infos" to listOf(mapOf("pay_channel" to channel, "amount" to total)),
        )),
    )

    private fun openDetail(orderId: String): Pair<OrderDetailViewModel, OrderOperationViewModel> {
        OrderListNavigator.navigateToOrderDetail(orderId, null)
        val intent = awaitStartedActivity("the order detail")
        assertEquals(InStoreHistoryDetailActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(InStoreHistoryDetailActivity::class.java, intent).setup().get()
        val detail = ViewModelProvider(screen)[OrderDetailViewModel::class.java]
        awaitOnMain("the order's detail") { (detail.detailLoadState == LoadState.Completed && detail.hasOrderDetail()).takeIf { it } }
        return detail to ViewModelProvider(screen)[OrderOperationViewModel::class.java]
    }

    @Test
    fun theOrderShowsAndARefundOnAnUnsupportedChannelIsWarnedOfFirst() {
        val (detail, operation) = openDetail("A-1")
        assertEquals("A-1", detail.orderDetail3.orderId)
        assertEquals("T5", detail.orderDetail3.table?.table_num)
        assertEquals(listOf("Satay", "Iced tea"), detail.orderDetail3.subOrders!!.single().dishesItems!!.map { it.name })

        operation.refundOrder(detail.orderDetail3)
        assertTrue(operation.getShowUnsupportedRefund().value)
        assertFalse(operation.isProcessing)

        operation.refundOrder(detail.orderDetail3)
        assertFalse(operation.getShowUnsupportedRefund().value)
        assertTrue(operation.isProcessing)
    }

    @Test
    fun aCashOrdersRefundOpensStraightAway() {
        val (detail, operation) = openDetail("A-2")
        assertEquals(1200L, detail.orderDetail3.fare.receivable_total)

        operation.refundOrder(detail.orderDetail3)
        assertFalse(operation.getShowUnsupportedRefund().value)
        assertTrue(operation.isProcessing)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aPaidOrdersPaymentsShowItsPrintReprintsTheirCheckoutReceiptsAndItsBillRefundsReceiptPrints() {
        // A shop of its own (the app's database, with its printers, lives as long as the process): its
        // print rules named for their channels, its receipt printer Front printing the checkout and
        // refund receipts; staff who may refund.
        val shop = "shop-" + UUID.randomUUID()
        backend.addShop(shop, SHOP_NAME, SUPPLIER_ID, "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = SUPPLIER_ID), "Waiter")
        ShopUtil.companySetting = null
        backend.putSupplierSetting(SUPPLIER_ID, "company_setting", mapOf("receipt_print_setting" to mapOf(
            "auto_print_conditions_v2" to listOf(mapOf("name" to "dine_in", "print_receipts" to listOf(
                mapOf("name" to "checkout", "is_open" to true, "trigger_points" to listOf("checkout"))))))))
        backend.printers.putReceiptTemplate(shop, "checkout", mapOf("template_type" to "checkout",
            "rows" to listOf(mapOf("type" to "text", "content" to "CHECKOUT {order_no}"))))
        backend.printers.putReceiptTemplate(shop, "refund", mapOf("template_type" to "refund",
            "rows" to listOf(mapOf("type" to "text", "content" to "REFUND {order_no}"))))
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "staff-1", shopId = shop, permissions = listOf("refund")))))
        // A dine-in order of 32.00 on one bill, paid in cash on the server.
        backend.checkout.putCheckoutOrder(shop, "A-9", mapOf("order_type" to "in-store", "status" to "UNPAID",
            "bill_list" to listOf(mapOf("id" to "bill-9", "status" to "created", "dishes_item_list" to listOf(
                mapOf("id" to "d-1", "name" to "Satay", "quantity" to 1, "fare" to mapOf("item_sale_price" to 3200)))))))
        val bill = CheckoutGraph(app).viewModel(BillViewModel::class.java)
        val record = runBlocking {
            bill.printerRepository.savePrinter(PrinterEntity(shop_id = shop, sn = "127.0.0.1", name = "Front",
                printer_type = "lan", printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                print_setting = PrinterSetting(order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting("checkout", 1), ReceiptSetting("refund", 1)))))))
            bill.checkoutRepository.billCheckout(mapOf("shop_id" to shop, "order_id" to "A-9", "bill_id" to "bill-9",
                "amount" to 3200, "payment_channel" to "cash", "payment_method" to "cash")).getOrThrow().checkoutRecordId
        }

        NetworkPrinterStandIn().use { printer ->
            LanPrinterConnection.port = printer.port()
            connectNetworkPrinter("127.0.0.1")
            runEmptyComposeUiTest {
                openDetail("A-9")
                onNodeWithText(app.getString(R.string.order_payment_method)).assertExists()
                onNodeWithText(app.getString(R.string.common_print)).performClick()
                awaitOnMain("the checkout receipt") { printer.text().takeIf { it.contains("CHECKOUT A-9") } }
                // The whole bill refunded from the detail's Order refund; its success view's Print receipt.
                onNodeWithText(app.getString(R.string.order_refund)).performClick()
                listOf(R.string.bill_number_entire_bill_check, R.string.common_next, R.string.order_refund_order_wrong, R.string.common_next)
                    .forEach { onNode(hasText(app.getString(it)) and hasAnyAncestor(isDialog())).performClick() }
                awaitOnMain("the refund's success") { onAllNodesWithText(app.getString(R.string.print_receipt)).fetchSemanticsNodes().firstOrNull() }
                onNodeWithText(app.getString(R.string.print_receipt)).performClick()
            }
            awaitOnMain("the refund receipt") { printer.text().takeIf { it.contains("REFUND A-9") } }
        }
        assertEquals(listOf("checkout" to record, "refund" to "bill-9"), backend.printers.contentQueries().map { it["receipt_type"] to it["extend_id"] })
    }

    @Test
    fun aPhoneEnteredForTheSmsReceiptGetsTheReceipt() {
        backend.checkout.putCheckoutOrder(SHOP_ID, "A-8", mapOf("order_type" to "in-store", "status" to "UNPAID", "bill_list" to listOf(mapOf(
            "id" to "bill-8", "status" to "created", "dishes_item_list" to listOf(mapOf("id" to "d-1", "quantity" to 1, "fare" to mapOf("item_sale_price" to 900)))))))
        val record = runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).checkoutRepository.billCheckout(mapOf("shop_id" to SHOP_ID,
            "order_id" to "A-8", "bill_id" to "bill-8", "amount" to 900, "payment_channel" to "cash", "payment_method" to "cash")).getOrThrow().checkoutRecordId }
        val (detail, operation) = openDetail("A-8")
        operation.initSmsReceiptModel(detail.orderDetail3, OrderDetailBillModel(checkout_record_id = record))
        assertTrue(operation.getShowSmsVerify().value)
        SendSmsPhoneAction(operation).invoke("5550100")
        val sent = awaitOnMain("the SMS receipt") { backend.checkout.smsReceipts().firstOrNull() }
        assertEquals(listOf(record, "A-8", "5550100"), listOf("checkout_record_id", "order_id", "phone_number").map { sent[it] })
    }

    @Test
    fun anUnpaidOrderIsCancelledWithItsReasonAndAPaidOnesRefusalIsShown() {
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(
            user = User(userId = "staff-1", shopId = SHOP_ID, permissions = listOf("cancel_order")))))
        backend.checkout.putCheckoutOrder(SHOP_ID, "A-3", order("A-3", "T9", "cash", 900L, status = "UNPAID"))
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "A-3", "status" to "UNPAID", "create_at" to 3_000L))
        backend.orders.putOrder(SHOP_ID, mapOf("order_id" to "A-2", "status" to "PAID", "create_at" to 2_000L))

        val (detail, operation) = openDetail("A-3")
        operation.cancelOrder(detail.orderDetail3.orderId, detail.orderDetail3, "order_wrong", "Order wrong")
        awaitOnMain("the cancellation") { backend.orders.statusOf(SHOP_ID, "A-3")?.takeIf { it == "CANCELLED" } }
        // The app shows its success once its cancel print is through, which may be after the refusal below.
        awaitOnMain("the cancellation's success") { latestToastText()?.takeIf { it == "Success" } }
        assertEquals(
            listOf(mapOf("order_id" to "A-3", "reason_enum" to "order_wrong", "reason_message" to "Order wrong", "granter_pin_code" to "")),
            backend.orders.cancels(),
        )

        val (paid, refused) = openDetail("A-2")
        refused.cancelOrder(paid.orderDetail3.orderId, paid.orderDetail3, "order_wrong", "Order wrong")
        assertEquals("order can't be cancelled", awaitOnMain("the refusal") { latestToastText()?.takeIf { it != "Success" } })
        assertEquals("PAID", backend.orders.statusOf(SHOP_ID, "A-2"))
        assertEquals(1, backend.orders.cancels().size)
    }
}
