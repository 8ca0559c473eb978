package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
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
 * Splitting a bill by seat (SplitBillBySeatConfirmDialog's yes): the server holds one open bill whose
 * dishes sit at two seats; the split gives one bill per seat in seat order, the first keeping the
 * bill's id and its packaging, and together they still come to the whole bill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class SplitBySeatTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        OpenOrder.put(OpenOrder.start(app), "order-1", "bill-1", "T4", 200,
            dish("d-2", 1, 550, 55, "seat_number" to "2"),
            dish("d-1", 2, 1000, 100, "seat_number" to "1"),
            dish("d-3", 1, 800, 80, "seat_number" to "2"))
    }

    @Test
    fun eachSeatGetsItsOwnBillAndTogetherTheyComeToTheWholeBill() {
        val bill = CheckoutGraph(app).viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        // 2 x 10.00 + 5.50 + 8.00, tax 2.00 + 0.55 + 0.80, packaging 2.00.
        assertEquals(3885L, bill.currentBill().getPayable().value)

        bill.splitBillBySeat()

        assertEquals(listOf("bill-1", ""), bill.billOrders.map { it.billId })
        assertEquals(listOf(listOf("d-1"), listOf("d-2", "d-3")),
            bill.billOrders.map { b -> b.dishList.map { it.dishesItem.id } })
        // Seat 1: 20.00 + 2.00 tax + the packaging; seat 2: 5.50 + 8.00 + 1.35 tax.
        assertEquals(listOf(2400L, 1485L), bill.billOrders.map { it.getPayable().value })
        assertEquals(0, bill.selectedBillIndex.value)

        // One seat left on a bill: nothing more to split.
        bill.selectBill(1)
        bill.splitBillBySeat()
        bill.selectBill(0)
        bill.splitBillBySeat()
        assertEquals(2, bill.billOrders.size)
    }
}
