package com.fensaren.module_order.common_order

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.AnnotatedString
import androidx.paging.PagingSource
import app.common.util.PriceFormatter
import app.order.text.PriceFormatter as AmountText
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.order.data_source.HistoryOrderListPagingSource
import com.fensaren.data.order.data_source.OngoingOrderListPagingSource
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_checkout.BillActivity
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.new_ui.NewHomeViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore
import query.buildOrderQuery

/**
 * A table's order from the order screen to its payment, on the one set of orders the server
 * keeps: the waiter's "Order checkout" (placeOrder(true), then the open-price check) places the
 * order and opens its bill's route; the table holds an unpaid order and the home lists it; the bill
 * shows the order's dishes and what they come to from the shop's menu; paid in cash on the screen
 * (the calculator's keys, the checkout button, the confirmation's Confirm) in two payments, the
 * first kept on the bill, which then shows what is left, as the unpaid list does, and the second
 * paying that with its change shown, both checkout records listed, the order is in the in-store
 * history as paid, off the home's ongoing list, and its table is free.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TableOrderCheckoutTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val noodles = DishModelEntity(id = "noodles", name = "Noodles", sku_list = listOf(SkuModel(id = "big", sale_price = 1200)))
    private val tea = DishModelEntity(id = "tea", name = "Green Tea", sku_list = listOf(SkuModel(id = "cup", sale_price = 300)))

    /** The shop's tables counted by state, as the table page counts them. */
    private fun tableStates(): Map<String, Int> {
        val tables = HomeGraph.viewModel(app, TableViewModel::class.java)
        tables.initPage()
        HomeGraph.awaitOnMain("the table states") { tables.tableStatusCountMap["ALL"] }
        return tables.tableStatusCountMap.toMap()
    }

    /** The order ids on the home's ongoing list, as the home asks for them. */
    private fun ongoing(): List<String> {
        val home = HomeGraph.viewModel(app, NewHomeViewModel::class.java)
        home.getOrderUnpaidList()
        HomeGraph.awaitOnMain("the ongoing list") { home.ongoingOrderFlow }
        val api = HomeGraph.graph.component.createOrderRepository().getOrderApi()
        return runBlocking {
            (OngoingOrderListPagingSource(api, home.ongoingParams, 30)
                .load(PagingSource.LoadParams.Refresh(null, 30, false)) as PagingSource.LoadResult.Page).data.map { it.order_id }
        }
    }

    /** The orders of [status] as the order lists load them (the unpaid list, the in-store history). */
    private fun orders(vararg status: String) = runBlocking {
        val repository = HomeGraph.graph.component.createOrderRepository()
        val query = buildOrderQuery(repository, SHOP_ID, null, status = status.toList(), startTime = 0L, endTime = 0L)
        (HistoryOrderListPagingSource(repository.getOrderApi(), query, 20)
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data
    }

    /** The amount shown beside [label] (the confirmation's change, the paid bill's change). */
    private fun changeShown(label: String, amount: Long) =
        compose.onNode(hasText(PriceFormatter.format(amount)) and hasAnySibling(hasText(label)), useUnmergedTree = true)

    /** A cash payment entered on the bill screen: Cash, its amount tapped, [keys] on the calculator, the checkout button. */
    private fun pay(vararg keys: String) {
        compose.onAllNodesWithText("Cash").onFirst().performClick()
        compose.onNode(hasText(AmountText.formatPrice(0L)) and hasClickAction()).performClick()
        for (key in keys) compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(key))) and hasClickAction()).performClick()
        val amount = keys.joinToString("").toLong()
        compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(amount)).performClick()
    }

    /** The waiter's "Order checkout" at table A5 for [dishes] (the shop, its menu, table and cash put in): the bill screen's intent. */
    private fun checkOutAtTable(vararg dishes: DishModelEntity): Intent {
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Waiter")
        val permissions = listOf("place_order", "check_out", "cash_checkout")
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = SHOP_ID, permissions = permissions))))
        ShopSettingsState.userFlow.value = User(userId = "u-1", shopId = SHOP_ID, supplierId = SUPPLIER_ID, permissions = permissions)
        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        backend.putShopSetting(SHOP_ID, "menu", listOf(mapOf("category_id" to "c-1", "name" to "Mains", "dishes_list" to listOf(noodles, tea))))
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        backend.tables.addTable(SHOP_ID, "t-5", "A5", "g1")
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true),
        )))
        // The shop's payment setting, as the main screen has loaded it before a bill is opened.
        runBlocking { CheckoutGraph(app).viewModel(BillViewModel::class.java).shopRepository.getPaymentConfiguration(SHOP_ID) }

        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        order.tableId = "t-5"
        order.tableNum = "A5"
        dishes.forEach { order.addToShopCart(it) }
        order.placeOrder(true) { placed -> if (placed) order.checkOpenPriceBeforeCheckout(null) }
        return awaitStartedActivity("the bill screen")
    }

    /** The bill screen opened from [intent], once its bill and cash are loaded. */
    private fun openBill(intent: Intent): BillViewModel {
        val bill = Robolectric.buildActivity(BillActivity::class.java, intent).setup().get().billViewModel
        awaitOnMain("the order's bill and cash") { bill.checkoutDetailState.value?.takeIf { bill.paymentModels.isNotEmpty() } }
        return bill
    }

    @Test
    fun anOrderCheckedOutAtATableIsPaidInTwoCashPaymentsAndFreesTheTable() {
        val intent = checkOutAtTable(noodles, noodles, tea)
        assertEquals(BillActivity::class.java.name, intent.component?.className)
        val orderId = backend.orderTaking.placed().single().orderId

        assertEquals(mapOf("to_pay" to 1, "ALL" to 1), tableStates())
        assertEquals(listOf(orderId), ongoing())

        val bill = openBill(intent)
        assertEquals(orderId, bill.orderId)
        assertEquals(listOf("Noodles" to 2, "Green Tea" to 1), bill.currentBill().dishList.map { it.dishesItem.name to it.dishesItem.quantity })
        assertEquals(2700L, bill.currentBill().getPayable().value)

        // On the bill screen: Cash; its amount tapped, 20.00 on the calculator's keys (2, 0, 00);
        // the checkout button; Confirm on the confirmation, which shows 7.00 unpaid. The bill stays
        // open with 7.00 left, which the next payment (10.00 received) pays with 3.00 change.
        pay("2", "0", "00")
        changeShown(app.getString(R.string.print_unpaid), 700L).assertExists()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the payment kept on the bill") { bill.currentBill().paidAmount.value.takeIf { it == 2000L } }
        compose.onNodeWithText(app.getString(R.string.common_total) + " " + PriceFormatter.formatWithCurrency(700L)).assertExists()
        assertEquals(listOf(orderId to 700L), orders("UNPAID").map { it.order_id to it.unpaid_amount })
        pay("1", "0", "00")
        changeShown(app.getString(R.string.print_change), 300L).assertExists()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        assertEquals(listOf(listOf("2000", "2000", "0", "cash"), listOf("700", "1000", "300", "cash")), backend.checkout.billPayments().map {
            listOf(it["amount"], it["received_amount"], it["change_amount"], it["payment_channel"]) })
        compose.waitForIdle()
        changeShown(app.getString(R.string.print_change), 300L).assertExists()
        // The paid order's checkout history, as its detail page loads it: the two payments.
        val detail = HomeGraph.viewModel(app, OrderDetailViewModel::class.java).apply { orderDetailId = orderId; loadCheckoutHistory() }
        val records = HomeGraph.awaitOnMain("the checkout history") { detail.getHistoryDialogData().takeIf { it.size == 2 } }
        assertEquals(listOf(listOf(2000L, 0L, "cash"), listOf(700L, 300L, "cash")),
            records.map { listOf(it.fare.display_total, it.fare.change_total, it.payment_info_list?.single()?.pay_channel) })

        val history = orders("PAID", "CANCELLED", "REFUNDED")
        assertEquals(listOf(orderId to "PAID"), history.map { it.order_id to it.status })
        assertEquals(2700L, history.single().total_price)
        assertTrue(ongoing().isEmpty())
        assertEquals(mapOf("empty" to 1, "ALL" to 1), tableStates())
    }

    /** The key [text] tapped (a calculator's key: the text alone, as the screen's other texts differ). */
    private fun key(text: String) =
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(text))) and hasClickAction()).performClick()

    /** The split confirmed before paying (the split bill confirmation's Confirm); the bills loaded again are the server's. */
    private fun confirmSplit(bill: BillViewModel, bills: Int) {
        compose.onNodeWithText(app.getString(R.string.split_bill_warning_tip1)).assertExists()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the bills saved") { bill.checkoutDetailState.value?.billList?.takeIf { it.size == bills && it.all { b -> b.fee_save_info != null } } }
    }

    @Test
    fun aBillSplitByItemIsSavedAndEachBillIsPaidOnItsOwn() {
        val bill = openBill(checkOutAtTable(noodles, tea))
        val orderId = bill.orderId
        // Split order; Green Tea picked and added to a new bill; Done.
        compose.onAllNodes(hasText(app.getString(R.string.bill_split_order)) and hasClickAction()).onFirst().performClick()
        compose.onAllNodes(hasText("Green Tea") and hasClickAction()).onLast().performClick()
        compose.onNodeWithText(app.getString(R.string.bill_add_to_new_bill)).performClick()
        compose.onNodeWithText(app.getString(R.string.bill_done)).performClick()
        assertEquals(listOf(1200L, 300L), bill.billOrders.map { it.getPayable().value })

        // The first payment asks first: the split is saved, and the server holds the two bills.
        pay("1", "2", "00")
        confirmSplit(bill, 2)
        assertEquals(listOf(listOf("Noodles"), listOf("Green Tea")), bill.billOrders.map { b -> b.dishList.map { it.dishesItem.name } })
        assertEquals(listOf(orderId to 1500L), orders("UNPAID").map { it.order_id to it.unpaid_amount })
        compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(1200L)).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        // The first bill paid: the order is still unpaid, the second bill listed with what is left.
        awaitOnMain("the second bill") { bill.billOrders.singleOrNull()?.takeIf { it.getPayable().value == 300L } }
        assertEquals(listOf(orderId to 300L), orders("UNPAID").map { it.order_id to it.unpaid_amount })
        pay("3", "00")
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        assertEquals(listOf("1200", "300"), backend.checkout.billPayments().map { it["amount"] })
        assertEquals(listOf(orderId to "PAID"), orders("PAID").map { it.order_id to it.status })
    }

    @Test
    fun anEvenSplitsCountIsTypedOnItsKeys() {
        val bill = openBill(checkOutAtTable(noodles, tea))
        compose.onAllNodes(hasText(app.getString(R.string.bill_split_order)) and hasClickAction()).onFirst().performClick()
        compose.onNodeWithText(app.getString(R.string.bill_split_evenly)).performClick()
        key("2")
        key(app.getString(R.string.calculator_done))
        assertEquals(listOf(750L, 750L), bill.billOrders.map { it.getPayable().value })
    }

    @Test
    fun anOrderDiscountIsSavedWithTheBillBeforeItIsPaid() {
        val bill = openBill(checkOutAtTable(noodles, tea))
        val orderId = bill.orderId
        // The bill's Discount: 5.00 typed on its keys, Done.
        compose.onAllNodes(hasText(app.getString(R.string.bill_discount)) and hasClickAction()).onFirst().performClick()
        for (text in listOf("5", "00", app.getString(R.string.calculator_done))) key(text)
        assertEquals(1000L, bill.currentBill().getPayable().value)
        pay("1", "0", "00")
        confirmSplit(bill, 1)
        // The server holds the discount with the bill, and the bill loaded again keeps it.
        assertEquals("amount", bill.checkoutDetailState.value?.billList?.single()?.fee_save_info?.discount?.discountType)
        assertEquals(listOf(orderId to 1000L), orders("UNPAID").map { it.order_id to it.unpaid_amount })
        assertEquals(1000L, bill.currentBill().getPayable().value)
        compose.onNodeWithText(app.getString(R.string.bill_checkout) + ":  " + PriceFormatter.formatWithCurrency(1000L)).performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the paid bill") { bill.currentBill().takeIf { it.isPaid } }
        assertEquals(listOf(orderId to "PAID"), orders("PAID").map { it.order_id to it.status })
    }
}
