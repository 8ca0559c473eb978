package com.fensaren.module_order.common_order

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.AutoPrintCondition
import com.fensaren.data.shop.model.AutoPrintReceipt
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.ReceiptPrintSetting
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Taking an order on the order screen's view model, as the program's graph makes it: dishes
 * tapped into the cart (a second tap of the same dish raises its quantity) are sent to the server
 * as one take-away order, and where the shop prints kitchen tickets for its own orders, the
 * server is asked to print the new order's ticket; an empty cart is refused before anything is
 * sent, and so is a staff member without the place_order permission.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class OrderTakingTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    private val noodles = DishModelEntity(id = "noodles", name = "Noodles", sku_list = listOf(SkuModel(id = "big", sale_price = 1200)))
    private val tea = DishModelEntity(id = "tea", name = "Tea", sku_list = listOf(SkuModel(id = "cup", sale_price = 300)))

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Mia")
        // Orders go out under the second fee version only (the screen refuses the first).
        ShopUtil.operateSetting = ShopOperateSettingModel(feature_setting = FeatureSettingModel(fare_v2 = true))
        ShopUtil.companySetting = null
    }

    private fun staff(vararg permissions: String) = PreferenceStore.put(app, "user",
        GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = "shop-1", permissions = permissions.toList()))))

    private fun place(order: CommonOrderViewModel): Boolean {
        var sent: Boolean? = null
        order.placeOrder { sent = it }
        return HomeGraph.awaitOnMain("the order's answer") { sent }
    }

    @Test
    fun dishesInTheCartGoToTheServerAsOneOrder() {
        staff("place_order")
        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        order.orderType = "take-away"
        order.addToShopCart(noodles)
        order.addToShopCart(tea)
        order.addToShopCart(noodles)

        assertTrue(place(order))

        val placed = backend.orderTaking.placed().single()
        assertEquals("take-away", placed.rounds.first()["type"])
        assertEquals(listOf("noodles" to 2.0, "tea" to 1.0), placed.dishes().map { it["dish_id"] to it["quantity"] })
        assertEquals(listOf("big", "cup"), placed.dishes().map { it["sku_id"] })
    }

    @Test
    fun theNextOrderOnTheSamePageSendsOnlyItsOwnDishes() {
        staff("place_order")
        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        order.orderType = "take-away"
        order.addToShopCart(noodles)
        assertTrue(place(order))

        order.addToShopCart(tea)
        assertTrue(place(order))

        assertEquals(listOf("tea" to 1.0), backend.orderTaking.placed()[1].dishes().map { it["dish_id"] to it["quantity"] })
    }

    @Test
    fun theKitchenTicketOfANewOrderIsSentToTheServer() {
        staff("place_order")
        // The shop's own (dine-in channel) orders print the preparation ticket when confirmed.
        ShopUtil.companySetting = CompanySettingModel(receipt_print_setting = ReceiptPrintSetting(
            auto_print_conditions_v2 = listOf(AutoPrintCondition(name = "dine_in", print_receipts = listOf(
                AutoPrintReceipt(name = "preparation", is_open = true, trigger_points = listOf("order_confirm"))))),
        ))
        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        order.orderType = "take-away"
        order.addToShopCart(noodles)

        assertTrue(place(order))

        val placed = backend.orderTaking.placed().single()
        val ticket = backend.orderTaking.kitchenPrints().single()
        assertEquals(placed.orderId, ticket["order_id"])
        assertEquals("in_store", ticket["order_type"])
        assertEquals(false, order.showKitchenPrintFailed.value)
    }

    @Test
    fun anEmptyCartOrAStaffMemberWithoutThePermissionSendsNothing() {
        staff("place_order")
        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        assertEquals(false, place(order))

        staff()
        order.addToShopCart(tea)
        assertEquals(false, place(order))
        assertTrue(order.showPermissionDialog().value)

        assertTrue(backend.orderTaking.placed().isEmpty())
    }
}
