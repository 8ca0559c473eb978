package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_common.utils.ShopUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Extra charges put on the bill on the calculator (Done is key 105): one of the shop's charge
 * kinds, or one named by the waiter; Done on nothing typed adds none. The server holds one open
 * bill of two dishes with packaging.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AdditionalChargeTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val done = 105

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
        backend.checkout.putCheckoutOrder("shop-1", "order-1", mapOf(
            "id" to "order-1", "status" to "UNPAID", "table_num" to "T2",
            "bill_list" to listOf(mapOf(
                "id" to "bill-1", "status" to "created",
                "fare" to mapOf("package_fee" to 200, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(
                    dish("d-1", quantity = 2, price = 1000, tax = 100),
                    dish("d-2", quantity = 1, price = 550, tax = 55)),
            )),
        ))
    }

    private fun dish(id: String, quantity: Int, price: Long, tax: Long) = mapOf(
        "id" to id, "name" to id, "quantity" to quantity, "sub_order_id" to "sub-1",
        "fare" to mapOf("item_sale_price" to price, "item_price_tax" to tax),
    )

    @Test
    fun chargesOfTheShopsKindsAndNamedOnesGoOnTheBillAndNothingTypedAddsNone() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        // 2 x 10.00 + 5.50, their tax 2.55, packaging 2.00.
        assertEquals(3005L, bill.currentBill().getPayable().value)
        val calculator = graph.viewModel(CalculatorViewModel::class.java)

        // Done with nothing typed: no charge, and the charge panel closes.
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = 0
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)
        assertEquals(0, bill.currentBill().temporaryChargeList?.size ?: 0)
        assertEquals(false, bill.isAdditionalChargeMode())
        assertEquals(3005L, bill.currentBill().getPayable().value)

        // 3.00 for damages.
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = 0
        calculator.serviceOutput.calculatorValue.value = "300"
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)
        // 1.50 named by the waiter.
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = 3
        bill.updateTemporaryChargeReason("Corkage")
        calculator.serviceOutput.calculatorValue.value = "150"
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)

        val charges = bill.currentBill().temporaryChargeList.orEmpty()
        assertEquals(listOf(app.getString(R.string.pay_temp_damages) to 300L, "Corkage" to 150L),
            charges.map { it.type to it.price })
        assertEquals("", bill.temporaryChargeReason())
        assertEquals(3005L + 300 + 150, bill.currentBill().getPayable().value)
    }
}
