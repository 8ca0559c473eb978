package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.OpenOrder.latestToast
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * A card keyed in on the bill's card pad (NumericInputView -> BillViewModel.submitCardPayment):
 * without the shop's Adyen PAX terminal nothing is charged; when the terminal can't take the card
 * the checkout-failed dialog shows why and the bill stays unpaid at the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class KeyInCardTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = OpenOrder.start(app)
        OpenOrder.payWith(backend, "ch-9", "ady", "manual_card", "Key-in card")
        OpenOrder.put(backend, "order-3", "bill-3", null, 0, OpenOrder.dish("d-1", quantity = 2, price = 1000, tax = 100))
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun aKeyedInCardIsChargedOnlyThroughTheTerminalAndItsRefusalShows() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-3")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        bill.selectPayment("US", 0)
        assertEquals("manual_card", bill.selectedPayment.value!!.method_enum)
        bill.selectedPayment.value!!.calculatorOutputModel.value.calculatorValue.value = "2200"

        // No terminal set up: nothing is charged and nothing reaches the server.
        bill.submitCardPayment(activity(), "4111111111111111", "1230", "123", "10001", " ")
        val noTerminal = app.getString(R.string.payment_terminal_no_terminal)
        CheckoutGraph.awaitOnMain("the no-terminal toast") { latestToast()?.takeIf { it == noTerminal } }
        assertFalse(bill.isCheckoutFailedDialogVisible())
        assertEquals(0, backend.checkout.billPayments().size)

        // The shop's Adyen PAX terminal, which doesn't answer (nothing listens on its port).
        val closedPort = ServerSocket(0).use { it.localPort }
        runBlocking {
            bill.shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(
                name = "Counter", ip = "127.0.0.1", port = closedPort.toString(), brandInfo = TerminalBrandInfo.ADY_PAX))
        }
        bill.submitCardPayment(activity(), "4111111111111111", "1230", "123", "10001", " ")
        CheckoutGraph.awaitOnMain("the terminal's refusal") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
        assertTrue(bill.checkoutFailedMessage().isNotEmpty())
        assertFalse(bill.loading.value)
        assertEquals(0, backend.checkout.billPayments().size)
    }
}
