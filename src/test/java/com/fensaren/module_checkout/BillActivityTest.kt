package com.fensaren.module_checkout

import android.os.Bundle
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import app.common.util.PriceFormatter
import app.order.text.PriceFormatter as AmountText
import app.settings.ShopSettingsState
import checkout.navigation.CheckoutRouter
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.calrilio.print.connectNetworkPrinter
import com.fensaren.calrilio.print.observeAutoPrint
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.online_pay.OnlinePayActivity
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.pax.poslinksemiintegration.POSLinkSemi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.printer.NetworkPrinterStandIn
import stubs.terminal.PaymentTerminalStandIn
import java.util.UUID

/**
 * The bill screen as the program opens it (CheckoutRouter.openCheckout, route
 * /module_checkout/checkout_page): it loads the order's bill from the server and pays it in cash,
 * or with a card keyed in on its card pad and sold on the shop's payment terminal, or with a terminal
 * option charged on its terminal first: the PAX terminal (POSLink), the Adyen PAX terminal's
 * card-present sale, or the shop's WAN terminal picked for a GHL option.
 * Paid in cash on the screen, the payment's checkout receipt prints on the receipt printer whose
 * settings print it (the shop's auto print, taken by the main screen's AutoPrintViewModel), and the
 * paid page's "Print receipt" prints it there again; before a payment, the bill bar's "Print receipt"
 * prints the bill's pre-checkout receipt there.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillActivityTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val cash = mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true)

    @After
    fun stop() {
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
        ShopUtil.companySetting = null
    }

    /** Keys [digits] in on the card pad, into the field that is selected. */
    private fun keyIn(digits: String) {
        for (digit in digits) compose.onAllNodes(hasText(digit.toString()) and hasClickAction()).onLast().performClick()
    }

    /** The shop's payments, [channels], and its order order-7 with one bill, bill-7, of 11.00 with its tax. */
    private fun putBill(shopId: String, vararg channels: Map<String, Any>) {
        backend.checkout.putPaymentSetting(shopId, mapOf("pay_channel_list" to channels.toList()))
        backend.checkout.putCheckoutOrder(shopId, "order-7", mapOf(
            "id" to "order-7", "status" to "UNPAID",
            "bill_list" to listOf(mapOf(
                "id" to "bill-7", "status" to "created",
                "fare" to mapOf("package_fee" to 0, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(mapOf("id" to "d-1", "name" to "d-1", "quantity" to 1, "sub_order_id" to "sub-1",
                    "fare" to mapOf("item_sale_price" to 1000, "item_price_tax" to 100))),
            )),
        ))
    }

    /** The bill screen opened on order-7, paid with [channels]. */
    private fun openBill(vararg channels: Map<String, Any>): BillActivity {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID,
            permissions = listOf("cash_checkout"))
        putBill(SHOP_ID, *channels)
        // The shop's payment setting, as the main screen has loaded it before a bill is opened.
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
        return openThroughRoute()
    }

    /** The bill screen openThroughRoute opened last. */
    private var screen: ActivityController<BillActivity>? = null

    /** The bill screen opened on order-7 through its route, once it has loaded the bill and its payments. */
    private fun openThroughRoute(): BillActivity {
        CheckoutRouter.openCheckout("order-7", isSeatOrder = false)
        val intent = awaitStartedActivity("the bill screen")
        assertEquals(BillActivity::class.java.name, intent.component?.className)
        screen = Robolectric.buildActivity(BillActivity::class.java, intent).setup()
        val page = screen!!.get()
        val bill = page.billViewModel
        awaitOnMain("the order's bill and its payments") { bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() } }
        assertEquals("order-7", bill.orderId)
        return page
    }

    @Test
    fun theBillOpenedThroughItsRouteIsPaidInCash() {
        val page = openBill(cash)
        val bill = page.billViewModel

        bill.selectPayment("US")
        bill.selectedPayment.value!!.calculatorOutputModel.value.calculatorValue.value = "2000"
        bill.submitBill("US")
        assertEquals(-900L, bill.confirmModel!!.changeOrUnpaid)
        bill.payBill(page, emptyList())
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        val paid = backend.checkout.billPayments().single()
        assertEquals(listOf("order-7", "bill-7", "1100", "2000", "cash"),
            listOf(paid["order_id"], paid["bill_id"], paid["amount"], paid["received_amount"], paid["payment_channel"]))
    }

    @Test
    fun aCardKeyedInOnTheBillIsSoldOnTheShopsTerminalAndPaysTheBill() {
        PaymentTerminalStandIn().use { terminal ->
            // The shop's payment terminal setting points at the terminal's stand-in on this machine.
            runBlocking {
                CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(
                    name = "Counter", ip = terminal.host(), port = terminal.port().toString(), brandInfo = TerminalBrandInfo.ADY_PAX))
            }
            val bill = openBill(cash, mapOf("id" to "ch-2", "enum" to "ady", "method_enum" to "manual_card",
                "name" to "Card (keyed)", "is_open" to true)).billViewModel

            // Cash keeps its calculator: no card pad.
            compose.onAllNodesWithText("Cash").onFirst().performClick()
            compose.onNodeWithText("MM/YY").assertDoesNotExist()
            // The keyed card shows the card's fields over the pad, the card number selected.
            compose.onNodeWithText("Card (keyed)").performClick()
            keyIn("4111111111111111")
            compose.onNodeWithText("MM/YY").performClick()
            keyIn("1399")
            compose.onNodeWithText("CVV").performClick()
            keyIn("123")
            compose.onNodeWithText("ZIP").performClick()
            keyIn("10001")
            compose.onNodeWithText(app.getString(R.string.calculator_done)).performClick()
            compose.onNodeWithText("Invalid exp. date").assertExists()
            assertTrue(terminal.sales().isEmpty())

            compose.onNodeWithText("13/99").performClick()
            compose.onNodeWithText(app.getString(R.string.bill_discount_clear)).performClick()
            keyIn("1299")
            compose.onNodeWithText(app.getString(R.string.calculator_done)).performClick()
            awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
            compose.onNodeWithText("MM/YY").assertDoesNotExist()
            val sale = terminal.sales().single()
            assertEquals(listOf("bill-7_0", "1111", 1100L), listOf(sale.transPosId, sale.cardEnding, sale.amount))
            val paid = backend.checkout.billPayments().single()
            assertEquals(listOf("1100", "ady", "manual_card", sale.transTpeId),
                listOf(paid["amount"], paid["payment_channel"], paid["payment_method"], paid["payment_id"]))
        }
    }

    /** The terminal option [name] ([enum] / [method]) among the shop's payments. */
    private fun terminalOption(name: String, enum: String, method: String) =
        mapOf("id" to "ch-2", "enum" to enum, "method_enum" to method, "name" to name, "is_open" to true)

    /** The shop's payment terminal setting: [brand] at [ip] and [port]. */
    private fun configureTerminal(brand: TerminalBrandInfo, ip: String, port: String) = runBlocking {
        CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.savePaymentTerminalConfig(
            PaymentTerminalConfigModel(name = "Counter", ip = ip, port = port, brandInfo = brand))
    }

    /** [option]; its amount tapped, 11.00 on the calculator's keys; the checkout button; Confirm. */
    private fun checkoutOnScreen(option: String) {
        compose.onNodeWithText(option).performClick()
        compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
        for (key in listOf("1", "1", "00")) compose.onAllNodes(hasText(key) and hasClickAction()).onLast().performClick()
        compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(1100L)).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
    }

    @Test
    fun aPaxCardPaymentIsTakenOnThePaxTerminalAndNothingIsSentWhenItDeclines() {
        // The shop's PAX terminal: the POSLink stand-in's terminal at the configured address.
        configureTerminal(TerminalBrandInfo.PAX, "127.0.0.1", "10009")
        val device = POSLinkSemi.getInstance().connectDevice("127.0.0.1:10009", "SN-0042", "A920")
        try {
            val bill = openBill(cash, terminalOption("PAX Card", "payments_hub", "pax_si")).billViewModel
            device.presentCard("5500000000000004", "CHIP", true)
            checkoutOnScreen("PAX Card")
            awaitOnMain("the declined payment") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
            compose.onNodeWithText("DECLINED").assertExists()
            assertTrue(backend.checkout.billPayments().isEmpty())

            // Confirmed again with a card the terminal approves: the bill is paid with the sale's reference.
            compose.onNodeWithText(app.getString(R.string.common_ok)).performClick()
            device.presentCard("4111111111111111", "CHIP", false)
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
            val sale = device.ledger().single()
            val paid = backend.checkout.billPayments().single()
            assertEquals(listOf("1100", "payments_hub", "pax_si", sale.hostReferenceNumber),
                listOf(paid["amount"], paid["payment_channel"], paid["payment_method"], paid["payment_id"]))
            assertEquals(1100L, sale.amount)
        } finally {
            POSLinkSemi.getInstance().disconnectDevice("127.0.0.1:10009")
        }
    }

    @Test
    fun aTapCardPaymentIsACardPresentSaleOnTheAdyenPaxTerminal() {
        PaymentTerminalStandIn().use { terminal ->
            configureTerminal(TerminalBrandInfo.ADY_PAX, terminal.host(), terminal.port().toString())
            val bill = openBill(cash, terminalOption("Tap Card", "ady", "card_present")).billViewModel
            checkoutOnScreen("Tap Card")
            awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
            val sale = terminal.sales().single()
            assertEquals(listOf("bill-7_0", "", 1100L), listOf(sale.transPosId, sale.cardEnding, sale.amount))
            val paid = backend.checkout.billPayments().single()
            assertEquals(listOf("1100", "ady", "card_present", sale.transTpeId),
                listOf(paid["amount"], paid["payment_channel"], paid["payment_method"], paid["payment_id"]))
        }
    }

    @Test
    fun aGhlCardPaymentGoesToTheWanTerminalPickedFromTheShopsList() {
        backend.putShopSetting(SHOP_ID, "wan_pay_devices_ghl_ecr", listOf(mapOf("device_id" to "dev-7")))
        val bill = openBill(cash, terminalOption("GHL Card", "ghl", "ecr")).billViewModel
        checkoutOnScreen("GHL Card")
        awaitOnMain("the terminal picker") { bill.terminalSelecting.value.takeIf { it } }
        compose.onNodeWithText("TID: dev-7").performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the payment's success") { bill.paymentSuccessVisible.value.takeIf { it } }
        val paid = backend.checkout.billPayments().single()
        assertEquals(listOf("dev-7", "1100", "ghl", "ecr"), listOf("device_id", "amount", "payment_channel", "payment_method").map { paid[it] })
    }

    @Test
    fun aGhlBillPaidInTwoPartsSendsTheSecondAsTheLastAndItsSuccessShowsItsAmount() {
        backend.putShopSetting(SHOP_ID, "wan_pay_devices_ghl_ecr", listOf(mapOf("device_id" to "dev-7")))
        val bill = openBill(cash, terminalOption("GHL Card", "ghl", "ecr")).billViewModel
        // 5.00, then the 6.00 left of the 11.00 bill, each on the calculator's keys and the picked terminal.
        for (amount in listOf(500L, 600L)) {
            // After the first part the calculator stays open until the bill is loaded again.
            awaitOnMain("the payment options") { compose.onAllNodesWithText("GHL Card").fetchSemanticsNodes().firstOrNull() }
            compose.onNodeWithText("GHL Card").performClick()
            compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
            for (key in listOf("${amount / 100}", "00")) compose.onAllNodes(hasText(key) and hasClickAction()).onLast().performClick()
            compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(amount)).performClick()
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            awaitOnMain("the terminal picker") { bill.terminalSelecting.value.takeIf { it } }
            compose.onNodeWithText("TID: dev-7").performClick()
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            awaitOnMain("the payment's success") { bill.paymentSuccessVisible.value.takeIf { it } }
            compose.onNodeWithText(app.getString(R.string.pay_success_text, PriceFormatter.formatWithCurrency(amount))).assertExists()
            compose.onNodeWithText(app.getString(R.string.common_close)).performClick()
        }
        assertEquals(listOf("500" to "false", "600" to "true"), backend.checkout.billPayments().map { it["amount"] to it["is_last_checkout"] })
    }

    /**
     * A shop of its own (the app's database, with its printers, lives as long as the process), its
     * bill order-7 paid in cash, whose receipt printer Front prints the [receipt]: "[text] {order_no}".
     */
    private fun printingShop(receipt: String, text: String) {
        val shop = "shop-" + UUID.randomUUID()
        backend.addShop(shop, SHOP_NAME, SUPPLIER_ID, "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = shop, supplierId = SUPPLIER_ID), "Waiter")
        val user = User(userId = "staff-1", shopId = shop, supplierId = SUPPLIER_ID, permissions = listOf("cash_checkout"))
        ShopSettingsState.userFlow.value = user
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = user)))
        putBill(shop, cash)
        backend.printers.putReceiptTemplate(shop, receipt, mapOf("template_type" to receipt,
            "rows" to listOf(mapOf("type" to "text", "content" to "$text {order_no}"))))
        runBlocking {
            val model = CheckoutGraph(app).viewModel(BillViewModel::class.java)
            // The shop's payment setting, as the main screen has loaded it before a bill is opened.
            model.shopRepository.getPaymentConfiguration(shop)
            model.printerRepository.savePrinter(PrinterEntity(shop_id = shop, sn = "127.0.0.1", name = "Front",
                printer_type = "lan", printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                print_setting = PrinterSetting(order_setting_list = listOf(OrderSetting(receipt_setting = listOf(ReceiptSetting(receipt, 1)))))))
        }
    }

    /** Connects the receipt printer to [printer] and opens the bill screen through its route: its bill. */
    private fun openPrintingBill(printer: NetworkPrinterStandIn): BillViewModel {
        LanPrinterConnection.port = printer.port()
        connectNetworkPrinter("127.0.0.1")
        return openThroughRoute().billViewModel
    }

    @Test
    fun theCheckoutReceiptPrintsOnPaymentAndAgainFromThePaidPage() {
        printingShop("checkout", "CHECKOUT")
        // The shop prints the checkout receipt when an order taken in store is checked out.
        ShopUtil.companySetting = null
        backend.putSupplierSetting(SUPPLIER_ID, "company_setting", mapOf("receipt_print_setting" to mapOf(
            "auto_print_conditions_v2" to listOf(mapOf("name" to "dine_in", "print_receipts" to listOf(
                mapOf("name" to "checkout", "is_open" to true, "trigger_points" to listOf("checkout"))))),
        )))

        val record = NetworkPrinterStandIn().use { printer ->
            val bill = openPrintingBill(printer)
            val host = observeAutoPrint(app)

            // Cash; its amount tapped, 20.00 on the calculator's keys; the checkout button; Confirm.
            compose.onAllNodesWithText("Cash").onFirst().performClick()
            compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
            for (key in listOf("2", "0", "00")) compose.onNode(hasText(key) and hasClickAction()).performClick()
            compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(2000L)).performClick()
            compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            awaitOnMain("the checkout receipt") { printer.text().takeIf { it.contains("CHECKOUT order-7") } }
            val record = bill.checkoutResult.value!!.checkoutRecordId!!

            compose.onNodeWithText(app.getString(R.string.print_receipt)).performClick()
            awaitOnMain("the receipt printed again") { printer.text().takeIf { it.split("CHECKOUT order-7").size == 3 } }
            host.currentState = Lifecycle.State.DESTROYED
            record
        }
        assertEquals(listOf("checkout" to record, "checkout" to record),
            backend.printers.contentQueries().map { it["receipt_type"] to it["extend_id"] })
    }

    /** The bill bar's more button (a 24dp icon without words). */
    private fun tapBillBarMore() = compose.onNode(hasClickAction() and SemanticsMatcher("a 24dp icon") { node ->
        with(node.layoutInfo.density) { node.size == IntSize(24.dp.roundToPx(), 24.dp.roundToPx()) }
    }).performClick()

    @Test
    fun theBillInfosPrintButtonPrintsTheBillsPreCheckoutReceipt() {
        printingShop("pre_checkout", "BILL")
        NetworkPrinterStandIn().use { printer ->
            openPrintingBill(printer)
            tapBillBarMore()
            compose.onNodeWithText(app.getString(R.string.print_receipt)).performClick()
            awaitOnMain("the pre-checkout receipt") { printer.text().takeIf { it.contains("BILL order-7") } }
        }
        assertEquals(listOf("pre_checkout" to "bill-7"), backend.printers.contentQueries().map { it["receipt_type"] to it["extend_id"] })
    }

    private fun feeBillDish(id: String, name: String, quantity: Int, price: Long) = mapOf("id" to id, "spu_id" to id, "spu_name" to name,
        "quantity" to quantity, "sub_order_id" to "sub-1", "fare" to mapOf("item_sale_price" to price, "item_price_tax" to 0))

    /**
     * The bill screen opened on order-7, one bill of Noodles (2 x 10.00) and Tea (12.00) with a packaging fee of 2.00
     * and a service fee of 3.00 (37.00 in all), at a shop whose special discount "Staff meal" takes 1.00 off a dish.
     */
    private fun openFeeBill(): BillViewModel {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID,
            permissions = listOf("cash_checkout", "special_discount"))
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(cash),
            "special_discount_setting_list" to listOf(mapOf("name" to "Staff meal", "type" to "special_discount_amount", "value" to "100"))))
        backend.checkout.putCheckoutOrder(SHOP_ID, "order-7", mapOf("id" to "order-7", "status" to "UNPAID",
            "bill_list" to listOf(mapOf("id" to "bill-7", "status" to "created",
                "fare" to mapOf("package_fee" to 200, "is_sale_price_inclusive_tax" to false,
                    "service_fee" to mapOf("name" to "Service fee", "amount" to 300)),
                "dishes_item_list" to listOf(feeBillDish("d-1", "Noodles", 2, 1000), feeBillDish("d-2", "Tea", 1, 1200))))))
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
        return openThroughRoute().billViewModel
    }

    @Test
    fun theSpecialDiscountButtonOpensItsDialogAndADishsDiscountLowersTheTotal() {
        val bill = openFeeBill()
        compose.onNodeWithText(app.getString(R.string.bill_special_discount)).performClick()
        compose.onNodeWithText("Staff meal").performClick()
        compose.onNode(hasText("Tea") and hasAnyAncestor(isDialog())).performClick()
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()
        awaitOnMain("the discount on the bill") { bill.currentBill().dishList.firstOrNull { it.special_discount.value != null } }
        compose.onAllNodesWithText(PriceFormatter.formatWithCurrency(3600L)).onFirst().assertExists()
        assertEquals(listOf("Tea"), bill.currentBill().dishList.filter { it.special_discount.value?.name == "Staff meal" }.map { it.dishesItem.spuName })
    }

    @Test
    fun aSpecialDiscountIsSavedWithTheBillBeforeItIsPaid() {
        // Noodles (10.00) and Tea (8.00); the shop's "Chef special" takes 5.00 off a dish, "Half price" half.
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID,
            permissions = listOf("cash_checkout", "special_discount"))
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(cash), "special_discount_setting_list" to listOf(
            mapOf("name" to "Chef special", "type" to "special_discount_amount", "value" to "500"),
            mapOf("name" to "Half price", "type" to "special_discount_rate", "value" to "50"))))
        backend.checkout.putCheckoutOrder(SHOP_ID, "order-7", mapOf("id" to "order-7", "status" to "UNPAID", "bill_list" to listOf(mapOf(
            "id" to "bill-7", "status" to "created", "fare" to mapOf("package_fee" to 0, "is_sale_price_inclusive_tax" to false),
            "dishes_item_list" to listOf(feeBillDish("d-1", "Noodles", 1, 1000), feeBillDish("d-2", "Tea", 1, 800))))))
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
        val bill = openThroughRoute().billViewModel
        for ((discount, dish) in listOf("Chef special" to "Noodles", "Half price" to "Tea")) {
            compose.onNodeWithText(app.getString(R.string.bill_special_discount)).performClick()
            compose.onNodeWithText(discount).performClick()
            compose.onNode(hasText(dish) and hasAnyAncestor(isDialog())).performClick()
            compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()
        }
        awaitOnMain("the discounted bill") { bill.currentBill().takeIf { it.getPayable().value == 900L } }

        // The calculator the discount left open closed by its amount; Cash, 9.00 on the keys, the checkout button:
        // the changed bill is saved first, on its confirmation.
        val amount = hasText(AmountText.formatPrice(0L)) and hasClickAction()
        compose.onNode(amount).performClick()
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.onNode(amount).performClick()
        for (key in listOf("9", "00")) compose.onAllNodes(hasText(key) and hasClickAction()).onLast().performClick()
        val checkout = app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(900L)
        compose.onNodeWithText(checkout).performClick()
        compose.onNodeWithText(app.getString(R.string.split_bill_warning_tip1)).assertExists()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the bill saved") { bill.checkoutDetailState.value?.takeIf { it.billList?.single()?.fee_save_info != null } }
        assertEquals(900L, bill.checkoutDetailState.value!!.fare.receivable_total)
        compose.onNodeWithText(checkout).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        assertEquals("900", backend.checkout.billPayments().single()["amount"])
    }

    @Test
    fun theSettingsIconBesideTheTitleOpensTheBillSettings() {
        openFeeBill()
        // The title bar's two 36dp icons without words: back, then settings.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("a 36dp icon") { node ->
            with(node.layoutInfo.density) { node.size == IntSize(36.dp.roundToPx(), 36.dp.roundToPx()) }
        })[1].performClick()
        compose.onNodeWithText(app.getString(R.string.bill_settings)).assertExists()
        compose.onNodeWithText(app.getString(R.string.bill_checkout_confirmation)).assertExists()
    }

    @Test
    fun theCheckoutConfirmationSwitchedOffInTheBillSettingsPaysACheckoutWithoutIt() {
        val bill = openBill(cash).billViewModel
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("a 36dp icon") { node ->
            with(node.layoutInfo.density) { node.size == IntSize(36.dp.roundToPx(), 36.dp.roundToPx()) }
        })[1].performClick()
        // The checkout confirmation's switch: the first of the dialog's switches (56dp by 30dp, tapped inside its 5dp sides).
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and SemanticsMatcher("a switch") { node ->
            with(node.layoutInfo.density) { node.size == IntSize(46.dp.roundToPx(), 30.dp.roundToPx()) }
        })[0].performClick()
        assertEquals(false, PreferenceStore.get(app, "support_checkout_confirmation", true))

        // 5.00 of the 11.00, then the 6.00 left: one tap of the checkout button each, one checkout each.
        for ((amount, paid) in listOf(500L to 500L, 600L to 1100L)) {
            compose.onAllNodesWithText("Cash").onFirst().performClick()
            compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
            for (key in listOf("${amount / 100}", "00")) compose.onAllNodes(hasText(key) and hasClickAction()).onLast().performClick()
            compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(amount)).performClick()
            awaitOnMain("the payment") { bill.currentBill().takeIf { it.paidAmount.value == paid } }
        }
        assertTrue(bill.currentBill().isPaid && !bill.isCheckoutFailedDialogVisible())
        assertEquals(listOf("500", "600"), backend.checkout.billPayments().map { it["amount"] })
    }

    @Test
    fun theBillsServiceFeeIsShownAndPaidWithItsTotal() {
        val bill = openFeeBill()
        compose.onNodeWithText(app.getString(R.string.common_service_fee_no_tax)).assertExists()
        compose.onNodeWithText(PriceFormatter.format(300L)).assertExists()
        compose.onAllNodesWithText(PriceFormatter.formatWithCurrency(3700L)).onFirst().assertExists()

        // Cash; its amount tapped, 37.00 on the calculator's keys; the checkout button; Confirm.
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
        for (key in listOf("3", "7", "00")) compose.onNode(hasText(key) and hasClickAction()).performClick()
        compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(3700L)).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        val paid = backend.checkout.billPayments().single()
        assertEquals(listOf("3700", "0"), listOf(paid["amount"], paid["change_amount"]))
        assertTrue(bill.checkoutResult.value!!.isOrderClose)
    }

    /** The last key of exactly [text] (the keys of a panel on top come after the bill's own). */
    private fun panelKey(text: String) = compose.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(text))) and hasClickAction()).onLast().performClick()

    /**
     * Cash, its amount tapped, [keys] on the calculator, the checkout button of [amount]; the changed bill
     * saved on its confirmation, then paid on the bill loaded again.
     */
    private fun payChangedBill(bill: BillViewModel, amount: Long, vararg keys: String) {
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
        keys.forEach(::panelKey)
        val checkout = app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(amount)
        compose.onNodeWithText(checkout).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the bill saved") { bill.checkoutDetailState.value?.billList?.singleOrNull()?.fee_save_info }
        compose.onNodeWithText(checkout).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
    }

    @Test
    fun temporaryChargesWithAListedAndATypedReasonAreAddedOnThePanelAndPaid() {
        val bill = openBill(cash).billViewModel
        val charge = app.getString(R.string.bill_temporary_charge)
        // Done with nothing typed adds no charge.
        compose.onNodeWithText(charge).performClick()
        panelKey(app.getString(R.string.calculator_done))
        assertTrue(bill.currentBill().temporaryChargeList.isNullOrEmpty())

        val damages = app.getString(R.string.pay_temp_damages)
        compose.onNodeWithText(charge).performClick()
        compose.onNodeWithText(damages).performClick()
        for (key in listOf("5", "00", app.getString(R.string.calculator_done))) panelKey(key)
        compose.onNodeWithText(charge).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Corkage")
        for (key in listOf("5", "00", app.getString(R.string.calculator_done))) panelKey(key)
        compose.onNodeWithText("Corkage").assertExists()
        compose.onAllNodesWithText(PriceFormatter.formatWithCurrency(2100L)).onFirst().assertExists()

        payChangedBill(bill, 2100L, "2", "1", "00")
        assertEquals(listOf(damages to 500L, "Corkage" to 500L),
            bill.checkoutDetailState.value!!.billList!!.single().fee_save_info!!.additionalCost!!.map { it.name to it.amount })
        assertEquals("2100", backend.checkout.billPayments().single()["amount"])
        assertTrue(bill.checkoutResult.value!!.isOrderClose)
    }

    /**
     * The bill's "Pay customer qr scan" opens the online payment page for [amount]; there WeChat Pay
     * is picked, the customer pays it at the stand-in, and the paid dialog's Ok closes the page.
     */
    private fun payByCustomerScan(amount: Long) {
        compose.onNodeWithText(app.getString(R.string.pay_customer_qr_scan)).performClick()
        val intent = awaitStartedActivity("the online payment page")
        assertEquals(listOf(OnlinePayActivity::class.java.name, "merchantQRCode", "order-7", amount), listOf(intent.component?.className,
            intent.getStringExtra("payType"), intent.getStringExtra("orderId"), intent.getLongExtra("payablePrice", 0L)))
        val online = Robolectric.buildActivity(OnlinePayActivity::class.java, intent).setup()
        awaitOnMain("the channels") { compose.onAllNodesWithText("WeChat Pay").fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithText("WeChat Pay").performClick()
        awaitOnMain("the payment") { backend.onlinePay.created().lastOrNull()?.takeIf { it.preCheckoutId == intent.getStringExtra("preCheckoutRecordId") } }
        backend.onlinePay.customerPaid("order-7")
        // The page polls the payment a second after it is made: the clock runs on meanwhile.
        CheckoutGraph.awaitOnMain("the paid dialog", 20_000) { compose.onAllNodesWithText(app.getString(R.string.common_ok)).fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithText(app.getString(R.string.common_ok)).performClick()
        awaitOnMain("the online payment closed") { online.get().isFinishing.takeIf { it } }
        online.pause().stop().destroy()
    }

    @Test
    fun theBillsQrCellOpensTheOnlinePaymentWhosePaymentPaysTheBill() {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID, permissions = listOf("cash_checkout"))
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(cash),
            "qr_code_channel_list" to listOf(mapOf("enum" to "merchantQRCode", "is_open" to true))))
        backend.onlinePay.putChannels(SHOP_ID, "merchantQRCode", listOf(mapOf("method_id" to "m-wx", "name" to "WeChat Pay")))
        backend.checkout.putCheckoutOrder(SHOP_ID, "order-7", mapOf("id" to "order-7", "status" to "UNPAID", "bill_list" to listOf(mapOf(
            "id" to "bill-7", "status" to "created", "fare" to mapOf("package_fee" to 0), "dishes_item_list" to listOf(feeBillDish("d-1", "Noodles", 1, 2700))))))
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
        val page = openThroughRoute()

        // 10.00 typed on the calculator (Cash, its amount tapped, then tapped again to close it) is paid by QR: 17.00 is left.
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
        for (key in listOf("1", "0", "00")) compose.onAllNodes(hasText(key) and hasClickAction()).onLast().performClick()
        compose.onNode(hasText(AmountText.formatPrice(1000L)) and hasClickAction()).performClick()
        payByCustomerScan(1000L)
        awaitOnMain("the rest of the bill") { page.billViewModel.currentBill().takeIf { it.paidAmount.value == 1000L } }

        // Nothing typed: what is left (17.00) is paid, which pays the order, and the bill page closes.
        payByCustomerScan(1700L)
        awaitOnMain("the bill page closed") { page.isFinishing.takeIf { it } }
        assertEquals(listOf("1000" to "m-wx", "1700" to "m-wx"), backend.checkout.billPayments().map { it["amount"] to it["payment_channel"] })
        assertEquals("PAID", backend.orders.statusOf(SHOP_ID, "order-7"))
    }

    private fun coupon(id: String, title: String, type: String, rule: Pair<String, Any>) =
        mapOf("id" to id, "coupon" to mapOf("id" to "c-$id", "title" to title, "discount_type" to type, "discount_rule" to mapOf(rule)))

    @Test
    fun theVoucherListsTheCustomersCouponsAndTheOneUsedIsTakenOffWhatIsPaid() {
        val rina = backend.crm.addCustomer(SHOP_ID, "5550188", "Rina Wati")
        backend.crm.putCoupons(rina, coupon("uc-1", "Three off", "fixed", "discount" to 300),
            coupon("uc-2", "Tenth off", "percent", "discount_percent" to 0.1), coupon("uc-3", "Nothing off", "fixed", "discount" to 0))
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID, permissions = listOf("cash_checkout"))
        putBill(SHOP_ID, cash)
        // The order was placed for Rina (its consignee_info, as the order screen sends it).
        backend.checkout.putCheckoutOrder(SHOP_ID, "order-7", mapOf("consignee_info" to mapOf("user_id" to rina)))
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }
        val bill = openThroughRoute().billViewModel
        awaitOnMain("the order's bill and its payments") { bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() } }

        compose.onNodeWithText(app.getString(R.string.bill_voucher)).performClick()
        compose.waitUntil(10_000) { bill.userCouponState().value?.size == 3 }
        compose.onNodeWithText("Tenth off").assertExists()
        // A coupon that takes nothing off can't be picked: Confirm stays inert.
        // Confirm by its own text: the dialog's clickable scrim merges its words, so the merged node is the whole screen.
        val confirm = compose.onNodeWithText("Confirm", useUnmergedTree = true)
        compose.onNodeWithText("Nothing off").performClick()
        confirm.performClick()
        compose.onNodeWithText("Three off").performClick()
        confirm.performClick()
        compose.onAllNodesWithText(PriceFormatter.formatWithCurrency(800L)).onFirst().assertExists()
        // The percent coupon (a fraction, 0.1) replaces it: a tenth of the 10.00 of dishes off the 11.00 due.
        compose.onNodeWithText(app.getString(R.string.bill_voucher)).performClick()
        compose.onNodeWithText("Tenth off").performClick()
        confirm.performClick()
        assertEquals(1000L, bill.currentBill().getPayable().value)

        payChangedBill(bill, 1000L, "1", "0", "00")
        assertEquals("uc-2", bill.checkoutDetailState.value!!.billList!!.single().fee_save_info!!.coupon!!.single().id)
        assertEquals("1000", backend.checkout.billPayments().single()["amount"])
        // The server takes the coupon off as the bill did: the order comes to what was paid.
        awaitOnMain("the paid order") { bill.checkoutDetailState.value?.fare?.takeIf { (it.pay_in_total ?: 0L) > 0L } }
        assertEquals(1000L to 1000L, bill.checkoutDetailState.value!!.fare.let { it.receivable_total to it.pay_in_total })
        assertEquals(listOf("uc-1" to false, "uc-2" to true, "uc-3" to false), backend.crm.coupons(rina).map { it["id"].asString to it["used"].asBoolean })
    }

    @Test
    fun aCustomerChosenFromTheBillsCustomerListIsTheBillsCustomerForTheVoucher() {
        val rina = backend.crm.addCustomer(SHOP_ID, "5550188", "Rina Wati")
        backend.crm.putCoupons(rina, coupon("uc-1", "Three off", "fixed", "discount" to 300))
        openBill(cash)
        tapBillBarMore()
        compose.onNodeWithText(app.getString(R.string.seat_order_add_customer)).performClick()
        awaitOnMain("the customer list") { compose.onAllNodesWithText("Rina Wati").fetchSemanticsNodes().firstOrNull() }
        compose.onNodeWithText("Rina Wati").performClick()
        compose.onNodeWithText(app.getString(com.fensaren.module_crm.R.string.customer_add_to_list)).performClick()
        awaitOnMain("the list closed") { compose.onAllNodesWithText(app.getString(com.fensaren.module_crm.R.string.customer_list_title))
            .fetchSemanticsNodes().takeIf { it.isEmpty() } }
        // The bill's bar shows the customer: name and phone.
        compose.onNodeWithText("Rina Wati  5550188").assertExists()
        compose.onNodeWithText(app.getString(R.string.bill_voucher)).performClick()
        awaitOnMain("the customer's coupon") { compose.onAllNodesWithText("Three off").fetchSemanticsNodes().firstOrNull() }
    }

    @Test
    fun aBillTakenAwayAndOpenedAgainFromItsSavedStateTakesTheScanGunsCodes() {
        val first = openBill(cash)
        // The system takes the stopped bill screen away and later opens it again from its saved state.
        val saved = Bundle()
        screen!!.pause().stop().saveInstanceState(saved).destroy()
        val again = Robolectric.buildActivity(BillActivity::class.java, first.intent).setup(saved).get()
        for (key in listOf(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER)) again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        assertEquals("42", again.billViewModel.scannedCode.value)
    }
}
