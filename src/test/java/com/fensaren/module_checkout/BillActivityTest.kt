package com.fensaren.module_checkout

import app.settings.ShopSettingsState
import checkout.navigation.CheckoutRouter
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The bill screen as the program opens it (CheckoutRouter.openCheckout, route
 * /module_checkout/checkout_page): it loads the order's bill from the server and pays it in cash.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillActivityTest : StartTestBase() {

    @Test
    fun theBillOpenedThroughItsRouteIsPaidInCash() {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID,
            permissions = listOf("cash_checkout"))
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
        )))
        backend.checkout.putCheckoutOrder(SHOP_ID, "order-7", mapOf(
            "id" to "order-7", "status" to "UNPAID",
            "bill_list" to listOf(mapOf(
                "id" to "bill-7", "status" to "created",
                "fare" to mapOf("package_fee" to 0, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(mapOf("id" to "d-1", "name" to "d-1", "quantity" to 1, "sub_order_id" to "sub-1",
                    "fare" to mapOf("item_sale_price" to 1000, "item_price_tax" to 100))),
            )),
        ))
        // The shop's payment setting, as the main screen has loaded it before a bill is opened.
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }

        CheckoutRouter.openCheckout("order-7", isSeatOrder = false)
        val intent = awaitStartedActivity("the bill screen")
        assertEquals(BillActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(BillActivity::class.java, intent).setup().get()
        val bill = page.billViewModel
        awaitOnMain("the order's bill and cash") { bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() } }
        assertEquals("order-7", bill.orderId)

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
}
