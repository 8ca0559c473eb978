package com.fensaren.module_checkout.view_model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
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
 * A temporary charge taken off the bill again (the clear icon on its row of the bill's fee panel):
 * its cash and card rows go and the bill is worked out without it; an index past the charges
 * takes nothing off. The server holds one open bill of two dishes with packaging.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class TemporaryChargeRemovalTest {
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
    fun aChargeTakenOffLeavesTheOthersAndTheBillWithoutIt() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        val calculator = graph.viewModel(CalculatorViewModel::class.java)
        // 3.00 for damages, then 1.50 named by the waiter: 30.05 + 4.50 on the bill.
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = 0
        calculator.serviceOutput.calculatorValue.value = "300"
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)
        bill.setShowAdditionalCharge(true)
        calculator.chargeTypeIndex = 3
        bill.updateTemporaryChargeReason("Corkage")
        calculator.serviceOutput.calculatorValue.value = "150"
        calculator.handleKeyAction(bill, done, calculator.serviceOutput, 0L, false, null)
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
