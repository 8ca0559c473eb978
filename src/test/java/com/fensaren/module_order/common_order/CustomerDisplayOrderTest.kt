package com.fensaren.module_order.common_order

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import checkout.state.OrderCheckoutState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.HomeGraph
import event.AppEventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The customer display follows the order being taken: each change of the cart hands the main
 * screen (main_event_refresh_screen2) the display's state with the cart's lines, the order's type
 * and its table.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CustomerDisplayOrderTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val shown = CopyOnWriteArrayList<OrderCheckoutState>()

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Mia")
        scope.launch {
            AppEventHub.eventFlow.collect { event: EventModel ->
                if (event.event == "main_event_refresh_screen2") shown.add(event.data as OrderCheckoutState)
            }
        }
    }

    @After
    fun stop() {
        scope.cancel()
    }

    @Test
    fun theDisplayShowsTheCartLinesWithTheOrdersTypeAndTable() {
        val order = HomeGraph.viewModel(app, CommonOrderViewModel::class.java)
        order.orderType = "in-store"
        order.tableNum = "T4"
        order.addToShopCart(DishModelEntity(id = "noodles", name = "Noodles", sku_list = listOf(SkuModel(id = "big", sale_price = 1200))))
        order.addToShopCart(DishModelEntity(id = "tea", name = "Tea", sku_list = listOf(SkuModel(id = "cup", sale_price = 300))))

        val state = HomeGraph.awaitOnMain("the display's state with both dishes") {
            shown.lastOrNull()?.takeIf { it.getCartItems().size == 2 }
        }
        assertEquals(listOf("noodles", "tea"), state.getCartItems().map { it.dishModel.id })
        assertEquals("in-store", state.getPayType())
        assertEquals("T4", state.getTableNumber())
    }
}
