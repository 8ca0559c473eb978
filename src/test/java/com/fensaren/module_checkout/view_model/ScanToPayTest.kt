package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Scan to pay: the customer's payment code, read on the scan page, pays the bill on screen with
 * the e-wallet option selected (BillViewModel.handleGhlPayScan, which the bill page calls for the
 * scan page's event). A code read before any amount was entered is refused by the server and
 * nothing is paid. The server holds one open bill of two dishes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ScanToPayTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-2", "enum" to "ghl", "method_enum" to "h2h", "name" to "E-wallet", "is_open" to true),
        )))
        backend.checkout.putCheckoutOrder("shop-1", "order-3", mapOf(
            "id" to "order-3", "status" to "UNPAID", "table_num" to "T1",
            "bill_list" to listOf(mapOf(
                "id" to "bill-3", "status" to "created",
                "fare" to mapOf("package_fee" to 0, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(
                    dish("d-1", quantity = 2, price = 1000, tax = 100),
                    dish("d-2", quantity = 1, price = 500, tax = 50),
                ),
            )),
        ))
    }

    private fun dish(id: String, quantity: Int, price: Long, tax: Long) = mapOf(
        "id" to id, "name" to id, "quantity" to quantity, "sub_order_id" to "sub-1",
        "fare" to mapOf("item_sale_price" to price, "item_price_tax" to tax),
    )

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun theScannedCodePaysTheBillAndACodeReadBeforeAnAmountIsRefused() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-3")
        CheckoutGraph.awaitOnMain("the order's bill and its options") {
            bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() }
        }
        bill.selectPayment("US", 0)
        // 2 x 10.00 + 5.00 and their tax.
        assertEquals(2750L, bill.currentBill().getPayable().value)

        // Nothing entered yet: the server refuses the payment, the failed dialog shows.
        bill.handleGhlPayScan("PAYCODE-0", activity())
        CheckoutGraph.awaitOnMain("the refusal") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
        assertTrue(backend.checkout.billPayments().isEmpty())
        bill.setCheckoutFailedDialogVisible(false)

        bill.selectedPayment.value!!.calculatorOutputModel.value.calculatorValue.value = "2750"
        bill.handleGhlPayScan("PAYCODE-1", activity())
        val paid = CheckoutGraph.awaitOnMain("the payment") { bill.checkoutResult.value }
        assertTrue(paid.isBillClose)
        val payment = backend.checkout.billPayments().single()
        assertEquals(listOf("PAYCODE-1", "ghl", "h2h", "2750", "bill-3"),
            listOf("payment_id", "payment_channel", "payment_method", "amount", "bill_id").map { payment[it] })
    }
}
