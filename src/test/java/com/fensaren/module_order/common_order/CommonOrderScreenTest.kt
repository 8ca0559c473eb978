package com.fensaren.module_order.common_order

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import app.eventflow.CrmEventFlowHolder
import app.order.navigation.OrderNavigator
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.TableOrderDetailActivity
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The order screen for a table (route /module_order/common_order, the activity, opened with the
 * table in its "params"): the order is taken for that table. The order screen on the main screen (route /module_order/common_order__fragment): the route gives
 * the fragment, which starts an in-store order with an empty cart and listens on the main screen's
 * CRM channel ("_2" names): a customer logged in from the CRM panel joins the order, with their
 * default delivery address picked; removing them leaves the order without a customer and one diner.
 * An in-store order without a table gets one from the cart header's table button: the shop's free
 * tables are offered, the one picked and confirmed goes to the server with the order. The cart
 * header's more menu adds a customer: its item opens the customer list, and the one picked there
 * joins the order. On a table's order screen (its route) a single-spec dish's tap adds it to the
 * cart, an open-price dish is placed at the price keyed in on its price dialog (when added, or
 * on its cart line opened again), and a placed dish
 * is voided from the order's detail.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonOrderScreenTest : StartTestBase() {

    @get:Rule
    val compose = createEmptyComposeRule()

    private var host: ActivityController<*>? = null

    @Before
    fun signedInWaiter() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
    }

    @After
    fun closeTheScreen() {
        host?.pause()?.stop()?.destroy()
        host = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The menu's dishes are kept in the app's database, which stays open for the JVM: the next
        // test's screen starts from an empty one and loads its own menu.
        AppDatabase.clear(app)
    }

    /** The order screen as the app's route gives it, shown in a screen of the app's own graph. */
    private fun openOrderScreen(): CommonOrderViewModel {
        val controller = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup()
        host = controller
        val screen = OrderNavigator.getCommonOrderFragment() as CommonOrderFragment
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return ViewModelProvider(screen)[CommonOrderViewModel::class.java]
    }

    private fun crmEvent(event: String, data: Any?) {
        // The CRM panel posts from its own coroutines; the screen collects on the main thread.
        CoroutineScope(Dispatchers.IO).launch { CrmEventFlowHolder.eventFlow.emit(EventModel(event, data)) }
    }

    @Test
    fun aCustomerFromTheCrmPanelJoinsTheOrderAndCanBeRemoved() {
        val order = openOrderScreen()
        assertEquals("in-store", order.orderType)
        assertEquals(0, order.cartItems().size)
        // The fragment takes the main screen's channel, not the order activity's.
        assertEquals(2, order.customerStateHolder.selectedIndex)

        val ana = CustomerModel(user_id = "c-7", phone = "5550107", delivery_address = listOf(
            CustomerDeliveryAddress(contact_name = "Ana", is_default = false),
            CustomerDeliveryAddress(contact_name = "Ana (office)", is_default = true),
        ))
        crmEvent("crm_event_login_customer", ana)
        awaitOnMain("the customer on the order") {
            order.customerStateHolder.customerState.value.user_id?.takeIf { it == "c-7" }
        }
        assertEquals("5550107", order.customerPhone)
        assertEquals(1, order.addressIndex.value)

        order.peopleCount().value = 3
        crmEvent("crm_event_delete_customer_2", null)
        awaitOnMain("the customer removed") { true.takeIf { order.customerForm.customer().value.user_id == null } }
        assertEquals(1, order.peopleCount().value)
    }

    @Test
    fun aTableOpensTheOrderScreenForThatTable() {
        OrderNavigator.navigateToCommonOrder(EmptyPlaceOrderParamsModel(orderType = "in-store", tableNum = "12", tableId = "t-12"))
        val intent = awaitStartedActivity("the order screen")
        assertEquals(CommonOrderActivity::class.java.name, intent.component?.className)

        val screen = Robolectric.buildActivity(CommonOrderActivity::class.java, intent).setup()
        val order = screen.get().commonOrderViewModel
        awaitOnMain("the table on the order") { order.tableId.takeIf { it == "t-12" } }
        assertEquals("12", order.tableNum)
        assertEquals("in-store", order.orderType)
        assertEquals("t-12", screen.get().orderDetailViewModel.tableId)
        screen.pause().stop().destroy()
    }

    /** The screen's clocks driven by the test (its spinners never let Compose idle). */
    private fun <T : Any> onScreen(what: String, probe: () -> T?): T = awaitOnMain(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
        probe()
    }

    private fun awaitShown(text: String, shown: Boolean = true) = onScreen(text) {
        true.takeIf { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun theTablePickedInTheDialogGoesToTheServerWithTheOrder() {
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        backend.tables.addGroup(SHOP_ID, "g2", "Terrace")
        backend.tables.addTable(SHOP_ID, "t-1", "A1", "g1")
        backend.tables.addTable(SHOP_ID, "t-2", "A2", "g1")
        backend.tables.addTable(SHOP_ID, "t-9", "B9", "g2")
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = SHOP_ID, permissions = listOf("place_order")))))
        compose.mainClock.autoAdvance = false
        val order = openOrderScreen()
        awaitShown(app.getString(R.string.common_table))
        compose.onNodeWithText(app.getString(R.string.common_table)).performClick()
        awaitShown("B9")
        compose.onNodeWithText("A2").performClick()
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the table on the order") { order.tableId.takeIf { it == "t-2" } }
        assertEquals("A2", order.tableNum)

        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        order.addToShopCart(DishModelEntity(id = "tea", name = "Tea", sku_list = listOf(SkuModel(id = "cup", sale_price = 300))))
        var sent: Boolean? = null
        order.placeOrder { sent = it }
        assertEquals(true, awaitOnMain("the order's answer") { sent })
        assertEquals("t-2", backend.orderTaking.placed().single().rounds.first()["table_id"])
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun theMoreMenuAddsACustomerChosenFromTheList() {
        val rina = backend.crm.addCustomer(SHOP_ID, "5550188", "Rina Wati")
        compose.mainClock.autoAdvance = false
        val order = openOrderScreen()
        // What the cart header's more button sets.
        order.showMoreDialog.value = true
        val addCustomer = app.getString(R.string.seat_order_add_customer)
        awaitShown(addCustomer)
        compose.onNodeWithText(addCustomer).performClick()
        awaitShown("Rina Wati")
        compose.onNodeWithText("Rina Wati").performClick()
        compose.onNodeWithText(app.getString(com.fensaren.module_crm.R.string.customer_add_to_list)).performClick()
        awaitShown(app.getString(com.fensaren.module_crm.R.string.customer_list_title), shown = false)
        awaitOnMain("the customer on the order") { order.customerStateHolder.customerState.value.user_id?.takeIf { it == rina } }
        assertEquals("5550188", order.customerPhone)
    }

    private val greenTea = DishModelEntity(id = "tea", name = "Green Tea", spec_type = "single",
        sku_list = listOf(SkuModel(id = "cup", sale_price = 300, stock_status = "in_stock")))

    /**
     * Table A5's order screen as its route opens it, for a waiter allowed to place orders and
     * cancel dishes, with [dishes] on the shop's menu (shown on its dish list).
     */
    private fun openTableOrder(vararg dishes: DishModelEntity): CommonOrderViewModel {
        backend.putShopSetting(SHOP_ID, "menu", listOf(mapOf("category_id" to "c-1", "name" to "Mains", "dishes_list" to dishes.toList())))
        backend.putShopSetting(SHOP_ID, "operate_setting", mapOf("feature_setting" to mapOf("fare_v2" to true)))
        backend.tables.addGroup(SHOP_ID, "g1", "Hall")
        backend.tables.addTable(SHOP_ID, "t-5", "A5", "g1")
        PreferenceStore.put(app, "user", GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = SHOP_ID,
            permissions = listOf("place_order", "cancel_product")))))
        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        compose.mainClock.autoAdvance = false
        OrderNavigator.navigateToCommonOrder(EmptyPlaceOrderParamsModel(orderType = "in-store", tableNum = "A5", tableId = "t-5"))
        val screen = Robolectric.buildActivity(CommonOrderActivity::class.java, awaitStartedActivity("the order screen")).setup()
        host = screen
        awaitShown(dishes.first().name)
        return screen.get().commonOrderViewModel
    }

    /** A tap on the dish [name] of the dish list (the list comes before the cart). */
    private fun tapDish(name: String) = compose.onAllNodesWithText(name).onFirst().performClick()

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aSingleSpecDishTappedTwiceIsOneLineOfTwo() {
        val order = openTableOrder(greenTea)
        tapDish("Green Tea")
        onScreen("the dish in the cart") { order.cartItems().singleOrNull() }
        tapDish("Green Tea")
        val line = onScreen("one line of 2") { order.cartItems().singleOrNull()?.takeIf { it.saleNum.value == 2 } }
        assertEquals("tea", line.dishModel.id)
    }

    /** A cart line's quantity box takes no long pasted number (past what a count can hold); the 3 typed next is the line's. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aLongNumberPastedIntoACartLinesQuantityIsIgnored() {
        val order = openTableOrder(greenTea)
        tapDish("Green Tea")
        onScreen("the dish in the cart") { order.cartItems().singleOrNull() }
        compose.onAllNodesWithText("Green Tea").onLast().performClick()
        awaitShown(app.getString(R.string.edit_product))
        val quantity = compose.onNode(hasSetTextAction() and hasText("1"))
        quantity.performTextReplacement("12345678901")
        quantity.performTextReplacement("3")
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        onScreen("the line of 3") { order.cartItems().singleOrNull()?.takeIf { it.saleNum.value == 3 } }
    }

    /** The open-price box of the dish's options (beside its "Open price" title), [digits] keyed on its price dialog and its done key. */
    private fun keyOpenPrice(order: CommonOrderViewModel, vararg digits: String) {
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(app.getString(R.string.common_open_price)))).onFirst().performClick()
        val key = { text: String -> SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(text))) and hasClickAction() }
        onScreen("the price dialog") { compose.onAllNodes(key("5")).fetchSemanticsNodes().takeIf { it.isNotEmpty() } }
        for (digit in digits) compose.onAllNodes(key(digit)).onLast().performClick()
        compose.onAllNodes(hasClickAction() and hasAnySibling(key("0"))).onLast().performClick()
        onScreen("the price dialog closed") { true.takeIf { !order.isPinned.value } }
    }

    /**
     * An open-price dish opens its options; its price box opens the price dialog, where 18.50 is
     * keyed in (1, 8, 5, 0 and the done key) and the dish added to the cart at that price; its cart
     * line opened again starts at 18.50 (the done key alone and Confirm keep it, and a long number
     * pasted into its quantity box is ignored), then takes 7.25
     * the same way on its Confirm, and placed, it goes to the server at 7.25.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun anOpenPriceDishIsPlacedAtThePriceKeyedIn() {
        val fish = DishModelEntity(id = "fish", name = "Market Fish", spec_type = "single", is_open_price = true, is_weight_dishes = false,
            sku_list = listOf(SkuModel(id = "fish-kg", sale_price = 0, stock_status = "in_stock")))
        val order = openTableOrder(fish)
        tapDish("Market Fish")
        awaitShown(app.getString(R.string.add_to_cart))
        keyOpenPrice(order, "1", "8", "5", "0")
        compose.onNodeWithText(app.getString(R.string.add_to_cart)).performClick()
        onScreen("the dish in the cart at 18.50") { order.cartItems().singleOrNull()?.takeIf { order.getTotalPrice() == 1850L } }
        compose.onAllNodesWithText("Market Fish").onLast().performClick()
        awaitShown(app.getString(R.string.common_confirm))
        compose.onNode(hasSetTextAction() and hasText("1")).performTextReplacement("12345678901")
        keyOpenPrice(order)
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitShown(app.getString(R.string.common_confirm), shown = false)
        assertEquals(1850L, order.getTotalPrice())
        compose.onAllNodesWithText("Market Fish").onLast().performClick()
        awaitShown(app.getString(R.string.common_confirm))
        keyOpenPrice(order, "7", "2", "5")
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        onScreen("the line at 7.25") { order.cartItems().singleOrNull()?.takeIf { order.getTotalPrice() == 725L } }

        compose.onNodeWithText(app.getString(R.string.place_order)).performClick()
        val placed = onScreen("the order placed") { backend.orderTaking.placed().singleOrNull() }
        assertEquals(listOf("fish", true, 725.0), placed.dishes().single().let { listOf(it["dish_id"], it["is_open_price"], it["open_price"]) })
    }

    /**
     * A table's placed order reopened by its route (the order detail) lists its dish on the ordered
     * tab: the dish picked there, its Cancel product and the dialog's Confirm (its first reason)
     * return it, and the server takes it off the order: the reloaded detail shows it returned with
     * nothing left to pay.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aPlacedDishVoidedFromTheOrderDetailIsGoneFromTheOrder() {
        openTableOrder(greenTea)
        tapDish("Green Tea")
        compose.onNodeWithText(app.getString(R.string.place_order)).performClick()
        val placed = onScreen("the order placed") { backend.orderTaking.placed().singleOrNull() }
        host?.pause()?.stop()?.destroy()

        OrderNavigator.navigateToOrderDetail("A5", "to_pay", placed.orderId, "t-5", orderType = "in-store")
        val intent = awaitStartedActivity("the order detail")
        assertEquals(TableOrderDetailActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(TableOrderDetailActivity::class.java, intent).setup()
        host = screen
        val detail = ViewModelProvider(screen.get())[OrderDetailViewModel::class.java]
        onScreen("the ordered dish") { detail.orderDetail.value?.takeIf { compose.onAllNodesWithText("Green Tea").fetchSemanticsNodes().isNotEmpty() } }
        compose.onAllNodesWithText("Green Tea").onLast().performClick()
        awaitShown(app.getString(R.string.order_cancel_product))
        compose.onNodeWithText(app.getString(R.string.order_cancel_product)).performClick()
        onScreen("the cancel dialog") { compose.onAllNodes(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().takeIf { it.isNotEmpty() } }
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()

        val reloaded = onScreen("the dish returned") {
            detail.orderDetail.value?.takeIf { it.hisSubOrders?.single()?.dishesItems?.single()?.status == "food_back" }
        }
        assertEquals(0L, reloaded.fare?.unpaid_total)
    }
}
