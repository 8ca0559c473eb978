package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.OpenOrder.dish
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * After a bill is paid: its receipt goes by SMS to the bill's customer (a number left empty is
 * refused by the server and reported, nothing is sent); paying the closed bill again is refused
 * and the checkout-failed dialog shows why until the cashier confirms it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class BillReceiptAndRefusalTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = OpenOrder.start(app, permissions = listOf("cash_checkout"))
        OpenOrder.payWith(backend, "ch-1", "cash", "cash", "Cash")
        OpenOrder.put(backend, "order-7", "bill-7", "T2", 0,
            dish("d-1", quantity = 2, price = 1000, tax = 100),
            dish("d-2", quantity = 1, price = 500, tax = 50))
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun thePaidBillsReceiptGoesBySmsAndPayingItAgainShowsTheFailedDialog() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.customerHolder().customerState().value = CustomerModel(name = "Ann", phone = "5550101")
        bill.loadBill("order-7")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }

        // 30.00 in cash for a bill of 27.50 (dishes 25.00 and their tax).
        bill.selectPayment("US", 0)
        val output = bill.selectedPayment.value!!.calculatorOutputModel.value
        output.calculatorValue.value = "3000"
        calculator.handleKeyAction(bill, 199, output, 0L, false, null)
        bill.payBill(activity(), emptyList())
        val paid = CheckoutGraph.awaitOnMain("the payment") { bill.checkoutResult.value }
        assertTrue(paid.isBillClose)

        // The receipt is addressed to the bill's customer; an emptied number is refused.
        assertEquals("5550101", bill.smsReceiptModel().phone_number)
        val outcomes = mutableListOf<String>()
        bill.sendSmsReceipt("", { outcomes.add("sent") }, { outcomes.add("refused") })
        CheckoutGraph.awaitOnMain("the refusal of an empty number") { outcomes.takeIf { it.size == 1 } }
        assertEquals(listOf("refused"), outcomes)
        assertTrue(backend.checkout.smsReceipts().isEmpty())

        bill.sendSmsReceipt("5550101", { outcomes.add("sent") }, { outcomes.add("refused") })
        CheckoutGraph.awaitOnMain("the receipt sent") { outcomes.takeIf { it.size == 2 } }
        assertEquals(listOf("refused", "sent"), outcomes)
        val sent = backend.checkout.smsReceipts().single()
        assertEquals(listOf(paid.checkoutRecordId, "order-7", "5550101", "shop-1"),
            listOf("checkout_record_id", "order_id", "phone_number", "shop_id").map { sent[it] })

        // The bill is closed: paying it again is refused and the failed dialog says why.
        assertFalse(bill.isCheckoutFailedDialogVisible())
        bill.payBill(activity(), emptyList())
        CheckoutGraph.awaitOnMain("the failed dialog") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
        assertEquals(app.getString(R.string.order_status_abnormal), bill.checkoutFailedMessage())
        assertNull(bill.errorDishesItems())
        bill.onCheckoutFailedConfirm()
        bill.setCheckoutFailedDialogVisible(false)
        assertFalse(bill.isCheckoutFailedDialogVisible())
        assertEquals(1, backend.checkout.billPayments().size)
    }
}
