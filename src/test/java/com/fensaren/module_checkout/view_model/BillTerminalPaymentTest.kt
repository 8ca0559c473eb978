package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.OpenOrder.dish
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * A bill paid on one of the shop's WAN terminals, as the bill page's terminal picker starts it:
 * the payment goes to the server with the terminal's id, the terminal is kept for the next
 * payments, the success dialog shows what was paid and closing it completes the checkout of the
 * closed order; paying the closed bill again on the terminal is refused and shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class BillTerminalPaymentTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = OpenOrder.start(app, permissions = listOf("cash_checkout"))
        OpenOrder.payWith(backend, "ch-2", "ghl", "card", "Card terminal")
        OpenOrder.put(backend, "order-8", "bill-8", "T3", 0,
            dish("d-1", quantity = 2, price = 1000, tax = 100),
            dish("d-2", quantity = 1, price = 500, tax = 50))
    }

    @Test
    fun theTerminalTakesTheWholeBillAndPayingTheClosedBillAgainIsRefused() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-8")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }

        // The whole bill, 27.50 (dishes 25.00 and their tax), on terminal dev-7, kept for next time.
        bill.selectPayment("US", 0)
        bill.selectedPayment.value!!.calculatorOutputModel.value.calculatorValue.value = "2750"
        bill.startPayment("dev-7", keepDevice = true, deviceChanged = false)
        CheckoutGraph.awaitOnMain("the payment's success") { bill.paymentSuccessVisible.value.takeIf { it } }
        val sent = backend.checkout.billPayments().single()
        assertEquals(listOf("dev-7", "2750", "ghl", "true"),
            listOf("device_id", "amount", "payment_channel", "is_last_checkout").map { sent[it] })
        val tips = bill.paymentSuccessTips()!!
        assertEquals(2750L, tips.amount)
        assertTrue(tips.isClosed)
        assertEquals("dev-7", runBlocking { bill.checkoutRepository.getDefaultWanDevice() })

        // Closing the success dialog of the order it closed completes the checkout.
        bill.setPaymentSuccess(tips.isClosed)
        assertFalse(bill.paymentSuccessVisible.value)
        CheckoutGraph.awaitOnMain("the checkout completed") { bill.checkoutCompleted.value.takeIf { it } }

        // The bill is paid: the terminal can't take it again; keeping the terminal was switched off.
        bill.startPayment("dev-7", keepDevice = false, deviceChanged = true)
        CheckoutGraph.awaitOnMain("the failed dialog") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
        assertEquals(app.getString(R.string.order_status_abnormal), bill.checkoutFailedMessage())
        assertEquals(1, backend.checkout.billPayments().size)
        assertEquals("", runBlocking { bill.checkoutRepository.getDefaultWanDevice() })
    }
}
