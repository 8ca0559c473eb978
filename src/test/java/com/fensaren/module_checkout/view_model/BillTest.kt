package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.settings.ShopSettingsState
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.OpenOrder.latestToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The bill: an order's open bills loaded from the server with their totals; an order discount,
 * tips and an even split entered on the calculator, as the bill screen's keys send them (Done is
 * key 105); a special discount put on one dish. The server holds one order: an open bill of three dishes (one of them half a share,
 * taxed apart from the price) with packaging, and a bill already paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class BillTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val done = 105

    @Before
    fun start() {
        val backend = OpenOrder.start(app)
        backend.checkout.putCheckoutOrder("shop-1", "order-1", mapOf(
            "id" to "order-1", "status" to "UNPAID", "table_num" to "T4",
            "bill_list" to listOf(
                bill("bill-1", "created",
                    dish("d-1", quantity = 2, price = 1000, tax = 100),
                    dish("d-2", quantity = 1, price = 550, tax = 55),
                    dish("d-3", quantity = 1, price = 800, tax = 80, share = 1 to 2)),
                bill("bill-0", "paid", dish("d-9", quantity = 1, price = 300, tax = 30)),
            ),
        ))
    }

    private fun bill(id: String, status: String, vararg dishes: Map<String, Any?>) = mapOf(
        "id" to id, "status" to status,
        "fare" to mapOf("package_fee" to 200, "is_sale_price_inclusive_tax" to false),
        "dishes_item_list" to dishes.toList(),
    )

    private fun dish(id: String, quantity: Int, price: Long, tax: Long, share: Pair<Int, Int>? = null) = OpenOrder.dish(
        id, quantity, price, tax, "share_quantity" to share?.let { mapOf("numerator" to it.first, "denominator" to it.second) })

    private fun loadedBill(graph: CheckoutGraph): BillViewModel {
        val bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        return bill
    }

    @Test
    fun openBillsAreLoadedWithTheirTotals() {
        val bill = loadedBill(CheckoutGraph(app))

        // The paid bill is not offered again.
        assertEquals(listOf("bill-1"), bill.billOrders.map { it.billId })
        val open = bill.currentBill()
        assertEquals(listOf("d-1", "d-2", "d-3"), open.dishList.map { it.dishesItem.id })
        // 2 x 10.00 + 5.50 + half of 8.00, their tax 2.00 + 0.55 + 0.40, packaging 2.00.
        assertEquals(295L, open.dishTax.value)
        assertEquals(3445L, open.getPayable().value)
    }

    @Test
    fun discountTypedOnTheCalculatorComesOffTheBillAndAnEmptyOneClearsIt() {
        val graph = CheckoutGraph(app)
        val bill = loadedBill(graph)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)

        // 10% off the dishes before tax (29.50).
        bill.setShowDiscount(true)
        calculator.inputMode = 1
        calculator.discountOutput.calculatorValue.value = "1000"
        calculator.handleKeyAction(bill, done, calculator.discountOutput, 0L, false, null)
        assertEquals(295L, bill.currentBill().discountPrice.value)
        assertEquals(3150L, bill.currentBill().getPayable().value)
        assertEquals(false, bill.isDiscountMode())

        // Done on an empty discount takes it off again.
        bill.setShowDiscount(true)
        calculator.discountOutput.calculatorValue.value = ""
        calculator.handleKeyAction(bill, done, calculator.discountOutput, 0L, false, null)
        assertEquals(0L, bill.currentBill().discountPrice.value)
        assertEquals(3445L, bill.currentBill().getPayable().value)
    }

    @Test
    fun tipsAreCheckedAgainstTheirLimitBeforeTheyGoOnTheBill() {
        val graph = CheckoutGraph(app)
        val bill = loadedBill(graph)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.setShowTips(true)

        // Nothing typed: refused with its message.
        calculator.maxAmount = 1000L
        calculator.defaultOutput.calculatorValue.value = ""
        calculator.handleKeyAction(bill, done, calculator.defaultOutput, 0L, false, null)
        assertEquals(app.getString(R.string.tips_should_not_empty), latestToast())

        // Over the limit: refused, the bill unchanged.
        calculator.defaultOutput.calculatorValue.value = "1500"
        calculator.handleKeyAction(bill, done, calculator.defaultOutput, 0L, false, null)
        assertEquals(3445L, bill.currentBill().getPayable().value)

        calculator.defaultOutput.calculatorValue.value = "500"
        calculator.handleKeyAction(bill, done, calculator.defaultOutput, 0L, false, null)
        assertEquals(500L, bill.currentBill().tipsAmount.value)
        assertEquals(3945L, bill.currentBill().getPayable().value)
    }

    @Test
    fun anEvenSplitGivesEachBillItsShareAndNeedsTwoBillsAtLeast() {
        val graph = CheckoutGraph(app)
        val bill = loadedBill(graph)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.setShowSplitByCount(true)

        // One bill is no split: refused.
        calculator.splitCountOutput.calculatorValue.value = "100"
        calculator.handleKeyAction(bill, done, calculator.splitCountOutput, 0L, false, null)
        assertEquals(app.getString(R.string.bill_split_min_num), latestToast())
        assertEquals(1, bill.billOrders.size)

        calculator.splitCountOutput.calculatorValue.value = "300"
        calculator.handleKeyAction(bill, done, calculator.splitCountOutput, 0L, false, null)
        assertEquals(3, bill.billOrders.size)
        assertEquals(listOf(3, 3, 6), bill.billOrders[1].dishList.map { it.dishesItem.share_quantity!!.denominator })
        // A third of each dish (6.67 + 1.83 + 1.33), their tax (0.67 + 0.18 + 0.13) and of the
        // packaging (0.66; the first bill takes the 0.02 left over).
        assertEquals(1147L, bill.billOrders[1].getPayable().value)
        assertEquals(1149L, bill.billOrders[0].getPayable().value)
    }

    @Test
    fun anElevenDigitSplitCountIsRefusedAsTooMany() {
        val graph = CheckoutGraph(app)
        val bill = loadedBill(graph)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.setShowSplitByCount(true)

        // Eleven digits, which the keys still take: refused with its message, the bill not split.
        calculator.splitCountOutput.calculatorValue.value = "12345678901"
        calculator.handleKeyAction(bill, done, calculator.splitCountOutput, 0L, false, null)
        assertEquals(app.getString(R.string.bill_split_max_num), latestToast())
        assertEquals(1, bill.billOrders.size)
    }

    @Test
    fun aSpecialDiscountOnOneDishComesOffTheBill() {
        val graph = CheckoutGraph(app)
        val bill = loadedBill(graph)
        val special = graph.viewModel(SpecialDiscountViewModel::class.java)
        val dishes = bill.currentBill().dishList

        // Staff meal: 1.00 off the one dish chosen.
        special.setupDiscount(false, SpecialDiscountSettingModel("Staff meal", "special_discount_amount", "100"), dishes)
        val chosen = dishes.single { it.dishesItem.id == "d-2" }
        special.updateSelectedDishes(listOf(chosen))
        special.calculateDiscounts()
        bill.refreshBill()

        assertEquals("Staff meal", chosen.special_discount.value?.name)
        assertEquals(listOf(null, null), dishes.filter { it !== chosen }.map { it.special_discount.value })
        assertEquals(3345L, bill.currentBill().getPayable().value)
    }

    @Test
    fun aCashPaymentWithChangeClosesTheBillAndAPaidBillIsNotPaidAgain() {
        val backend = BackendStandIn.shared()
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
            mapOf("id" to "ch-2", "enum" to "other", "method_enum" to "voucher", "name" to "Voucher", "is_open" to true),
        )))
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1",
            permissions = listOf("cash_checkout"))
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        // The shop's payment setting, as the app keeps it once fetched.
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        bill.selectPayment("US", 0)
        val cash = bill.selectedPayment.value!!
        assertEquals("cash", cash.enum)
        val output = cash.calculatorOutputModel.value

        // Nothing typed: the pay key refuses it.
        output.calculatorValue.value = ""
        calculator.handleKeyAction(bill, 199, output, 0L, false, null)
        assertEquals(app.getString(R.string.bill_pay_amount_can_not_be_zero), latestToast())
        assertEquals(0, backend.checkout.billPayments().size)

        // 40.00 in cash for a bill of 34.45: it is paid in full with 5.55 change.
        output.calculatorValue.value = "4000"
        calculator.handleKeyAction(bill, 199, output, 0L, false, null)
        bill.payBill(Robolectric.buildActivity(android.app.Activity::class.java).get(), emptyList())
        val result = CheckoutGraph.awaitOnMain("the payment") { bill.checkoutResult.value }
        assertTrue(result.isBillClose)
        assertTrue(result.isOrderClose)
        val paid = backend.checkout.billPayments().single()
        assertEquals(listOf("order-1", "bill-1", "3445", "4000", "555", "cash"),
            listOf("order_id", "bill_id", "amount", "received_amount", "change_amount", "payment_channel").map { paid[it] })

        // The bill is closed now: paying it again is refused by the server.
        bill.payBill(Robolectric.buildActivity(android.app.Activity::class.java).get(), emptyList())
        val failure = CheckoutGraph.awaitOnMain("the refusal") { bill.checkoutFailure.value }
        assertTrue(failure is OrderStatusAbnormalException)
        assertEquals(1, backend.checkout.billPayments().size)
    }
}
