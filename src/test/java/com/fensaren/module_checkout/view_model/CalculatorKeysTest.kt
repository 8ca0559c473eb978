package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.OpenOrder.dish
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The bill's calculator keys as its key pad sends them (calculatorView: onKeyPressed with 1 and
 * the digit for a number key, 2 and the key's number for the others): digits, the "00" key and
 * the delete key build the amount, and Done puts it on the bill, here as tips.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CalculatorKeysTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        OpenOrder.put(OpenOrder.start(app), "order-1", "bill-1", null, 0, dish("d-1", 2, 1000, 100), dish("d-2", 1, 550, 55))
    }

    @Test
    fun tipsTypedOnTheKeysWithAMistakeDeletedGoOnTheBill() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        // 2 x 10.00 + 5.50, their tax 2.00 + 0.55.
        assertEquals(2805L, bill.currentBill().getPayable().value)

        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.setShowTips(true)
        calculator.maxAmount = 1000L
        // 5, then 7 by mistake and deleted, then "00": 5.00.
        calculator.onKeyPressed(1, bill, 5, "5")
        calculator.onKeyPressed(1, bill, 7, "7")
        assertEquals("57", calculator.amountOutput.calculatorValue.value)
        calculator.onKeyPressed(2, bill, 103)
        calculator.onKeyPressed(1, bill, 100, "00")
        assertEquals("500", calculator.amountOutput.calculatorValue.value)

        calculator.onKeyPressed(2, bill, 105)
        assertEquals(500L, bill.currentBill().tipsAmount.value)
        assertEquals(3305L, bill.currentBill().getPayable().value)
        // Done closes the tips entry and empties the keys' amount.
        assertEquals(false, bill.isTipsMode())
        assertEquals("", calculator.amountOutput.calculatorValue.value)
    }

    @Test
    fun theDecimalKeyTakenBackByDeleteKeepsTheDigitsTyped() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }

        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.setShowTips(true)
        calculator.maxAmount = 1000L
        // 5, "00", then the decimal key by mistake and deleted: still 5.00.
        calculator.onKeyPressed(1, bill, 5, "5")
        calculator.onKeyPressed(1, bill, 100, "00")
        calculator.onKeyPressed(1, bill, 101, PriceFormatter.decimalSeparator)
        calculator.onKeyPressed(2, bill, 103)
        assertEquals("500", calculator.amountOutput.calculatorValue.value)

        calculator.onKeyPressed(2, bill, 105)
        assertEquals(500L, bill.currentBill().tipsAmount.value)
    }
}
