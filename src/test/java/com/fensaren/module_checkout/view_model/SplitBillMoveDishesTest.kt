package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.OpenOrder.dish
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The split editor: dishes picked on one bill move onto another bill (or onto a new one) and both
 * bills' totals follow; picking a dish of another bill starts the picking over there. The server
 * holds one open bill of three dishes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class SplitBillMoveDishesTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        OpenOrder.put(OpenOrder.start(app), "order-5", "bill-5", "T5", 0,
            dish("d-1", 1, price = 1000, tax = 100),
            dish("d-2", 1, price = 500, tax = 50),
            dish("d-3", 1, price = 800, tax = 80))
    }

    @Test
    fun pickedDishesMoveToTheOtherBillAndTheTotalsFollow() {
        val bill = CheckoutGraph(app).viewModel(BillViewModel::class.java)
        bill.loadBill("order-5")
        CheckoutGraph.awaitOnMain("the order's bill") { bill.checkoutDetailState.value }
        val first = bill.billOrders[0]
        assertEquals(2530L, first.getPayable().value)

        // Nothing picked: the new-bill tile is idle and a move takes nothing.
        assertFalse(bill.isAddNewBillActive())
        bill.addNewBill()
        val second = bill.billOrders[1]
        bill.moveDishesTo(second, first)
        assertEquals(3, first.dishList.size)

        // Tea (d-2) and rice (d-3) picked on the first bill, then moved.
        bill.toggleDishSelected(first.dishList[1])
        bill.toggleDishSelected(first.dishList[2])
        assertTrue(bill.isMovingDishes())
        assertTrue(bill.isCurrentBill(0))
        bill.moveDishesTo(second)
        assertEquals(listOf("d-1"), first.dishList.map { it.dishesItem.id })
        assertEquals(listOf("d-2", "d-3"), second.dishList.map { it.dishesItem.id })
        assertEquals(1100L, first.getPayable().value)
        assertEquals(1430L, second.getPayable().value)
        assertFalse(bill.isMovingDishes())

        // A dish picked on the second bill makes it the one dishes move from.
        bill.toggleDishSelected(second.dishList[0])
        assertTrue(bill.isCurrentBill(1))
        bill.toggleDishSelected(second.dishList[0])
        assertFalse(bill.hasSelectedDishes())
    }
}
