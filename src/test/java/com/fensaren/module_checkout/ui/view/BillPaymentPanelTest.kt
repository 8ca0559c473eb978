package com.fensaren.module_checkout.ui.view

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.view_model.OpenOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The bill page's payment panel (BillOperationView3_0) paying a bill in cash: Checkout with no
 * method chosen asks nothing; Cash chosen and 30.00 typed, Checkout shows the confirmation with
 * 2.50 change; once paid, the panel shows the paid bill with its change, and "complete" closes
 * the page. The server holds one open bill of two dishes (27.50 with their tax).
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35], qualifiers = "w1280dp-h800dp-land") // the point-of-sale tablet's screen
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillPaymentPanelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        val backend = OpenOrder.start(app, permissions = listOf("cash_checkout"))
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
        )))
        backend.checkout.putCheckoutOrder("shop-1", "order-7", mapOf(
            "id" to "order-7", "status" to "UNPAID", "table_num" to "T2",
            "bill_list" to listOf(mapOf(
                "id" to "bill-7", "status" to "created",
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

    /** The page's view models as BillActivity holds them: the graph's instances, one of each. */
    private class BillPageOwner(vararg models: ViewModel) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        private val byClass: Map<Class<*>, ViewModel> = models.associateBy { it.javaClass }
        override val viewModelStore = ViewModelStore()
        override val defaultViewModelProviderFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(byClass.getValue(modelClass))
        }
    }

    @Test
    fun aBillPaidInCashShowsItsChangeAndCompletingClosesThePage() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-7")
        CheckoutGraph.awaitOnMain("the order's bill and its payment methods") {
            bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() }
        }
        val owner = BillPageOwner(bill, calculator, graph.viewModel(PayRecordViewModel::class.java))
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        val scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity {
            it.setContent {
                CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { BillOperationView3_0() }
            }
        }
        val checkout = app.getString(R.string.bill_checkout)

        compose.waitForIdle()
        // Checkout before a method is chosen: nothing to confirm.
        compose.onNodeWithText(checkout, substring = true).performClick()
        compose.waitForIdle()
        assertFalse(bill.confirmDialogVisible().value)

        // Cash, 30.00 typed on the calculator: the button and the confirmation show it, 2.50 back.
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.waitForIdle()
        assertEquals("cash", bill.selectedPayment.value?.enum)
        val output = bill.selectedPayment.value!!.calculatorOutputModel.value
        output.calculatorValue.value = "3000"
        calculator.handleKeyAction(bill, 199, output, 0L, false, null)
        compose.onNodeWithText("$checkout:  ${PriceFormatter.formatWithCurrency(3000L)}").performClick()
        compose.waitForIdle()
        val confirm = bill.confirmModel!!
        assertEquals(listOf(app.getString(R.string.print_cash), -250L), listOf(confirm.paymentName, confirm.changeOrUnpaid))

        // Confirmed and paid: the bill stays on the panel as paid, with its change.
        scenario.onActivity { bill.payBill(it, emptyList()) }
        CheckoutGraph.awaitOnMain("the payment") { bill.checkoutResult.value }
        CheckoutGraph.awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        compose.onNodeWithText(app.getString(R.string.bill_checkout_success)).assertExists()
        compose.onNodeWithText(PriceFormatter.format(250L)).assertExists()
        assertNull(bill.confirmModel)

        compose.onNodeWithText(app.getString(R.string.order_complete)).performClick()
        CheckoutGraph.awaitOnMain("the page closing") { bill.checkoutCompleted.value.takeIf { it } }
    }
}
