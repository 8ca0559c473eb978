package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.OpenOrder.dish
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
        backend = OpenOrder.start(app)
        OpenOrder.payWith(backend, "ch-2", "ghl", "h2h", "E-wallet")
        OpenOrder.put(backend, "order-3", "bill-3", "T1", 0,
            dish("d-1", quantity = 2, price = 1000, tax = 100),
            dish("d-2", quantity = 1, price = 500, tax = 50))
    }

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
