package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.OpenOrder.dish
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Extra charges put on the bill on the calculator (Done is key 105): one of the shop's charge
 * kinds, or one named by the waiter; Done on nothing typed adds none. A charge taken off again (the
 * clear icon on its row of the bill's fee panel): its cash and card rows go and the bill is worked
 * out without it; an index past the charges takes nothing off. The server holds one open bill of
 * two dishes with packaging.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AdditionalChargeTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val done = 105
    private lateinit var bill: BillViewModel
    private lateinit var calculator: CalculatorViewModel

    @Before
    fun start() {
        val backend = OpenOrder.start(app)
        OpenOrder.put(backend, "order-1", "bill-1", "T2", 200,
            dish("d-1", quantity = 2, price = 1000, tax = 100),
            dish("d-2", quantity = 1, price = 550, tax = 55))
        val graph = CheckoutGraph(app)
        bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        calculator = graph.viewModel(CalculatorViewModel::class.java)
    }

    /** [cents] typed on the charge panel for the charge kind [type] (3: named by the waiter, as [reason]), then Done. */
    private fun charge(type: Int, cents: String, reason: String? = null) {
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = type
        reason?.let { bill.updateTemporaryChargeReason(it) }
        calculator.serviceOutput.calculatorValue.value = cents
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)
    }

    @Test
    fun chargesOfTheShopsKindsAndNamedOnesGoOnTheBillAndNothingTypedAddsNone() {
        // 2 x 10.00 + 5.50, their tax 2.55, packaging 2.00.
        assertEquals(3005L, bill.currentBill().getPayable().value)

        // Done with nothing typed: no charge, and the charge panel closes.
        charge(0, "")
        assertEquals(0, bill.currentBill().temporaryChargeList?.size ?: 0)
        assertEquals(false, bill.isAdditionalChargeMode())
        assertEquals(3005L, bill.currentBill().getPayable().value)

        // 3.00 for damages, 1.50 named by the waiter.
        charge(0, "300")
        charge(3, "150", "Corkage")

        val charges = bill.currentBill().temporaryChargeList.orEmpty()
        assertEquals(listOf(app.getString(R.string.pay_temp_damages) to 300L, "Corkage" to 150L),
            charges.map { it.type to it.price })
        assertEquals("", bill.temporaryChargeReason())
        assertEquals(3005L + 300 + 150, bill.currentBill().getPayable().value)
    }

    @Test
    fun aChargeTakenOffLeavesTheOthersAndTheBillWithoutIt() {
        charge(0, "300")
        charge(3, "150", "Corkage")
        assertEquals(3005L + 450, bill.currentBill().getPayable().value)

        // The first row's clear icon.
        bill.removeTemporaryCharge(bill.currentBill(), 0)
        assertEquals(listOf("Corkage" to 150L), bill.currentBill().temporaryChargeList.orEmpty().map { it.type to it.price })
        assertEquals(listOf("Corkage" to 150L), bill.currentBill().temporaryChargeListCard.orEmpty().map { it.type to it.price })
        assertEquals(3005L + 150, bill.currentBill().getPayable().value)

        // No second row any more: nothing is taken off.
        bill.removeTemporaryCharge(bill.currentBill(), 1)
        assertEquals(1, bill.currentBill().temporaryChargeList.orEmpty().size)
        assertEquals(3005L + 150, bill.currentBill().getPayable().value)
    }
}
