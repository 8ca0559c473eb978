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
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
        backend.checkout.putCheckoutOrder("shop-1", "order-1", mapOf(
            "id" to "order-1", "status" to "UNPAID", "table_num" to "T4",
            "bill_list" to listOf(mapOf(
                "id" to "bill-1", "status" to "created",
                "fare" to mapOf("package_fee" to 200, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(
                    dish("d-2", seat = "2", quantity = 1, price = 550, tax = 55),
                    dish("d-1", seat = "1", quantity = 2, price = 1000, tax = 100),
                    dish("d-3", seat = "2", quantity = 1, price = 800, tax = 80),
                ),
            )),
        ))
    }

    private fun dish(id: String, seat: String, quantity: Int, price: Long, tax: Long) = mapOf(
        "id" to id, "name" to id, "quantity" to quantity, "sub_order_id" to "sub-1", "seat_number" to seat,
        "fare" to mapOf("item_sale_price" to price, "item_price_tax" to tax),
    )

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
