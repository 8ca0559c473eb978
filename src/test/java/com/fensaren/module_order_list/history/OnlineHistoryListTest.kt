package com.fensaren.module_order_list.history

import android.app.Application
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import app.evlatra.OrderApi
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.data_source.OnlineOrderListPagingSource
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * The online order history (OnlineHistoryFragment) and the third-party one (ThirdPartyHistoryFragment)
 * as OnlineHistoryViewModel asks for them: the shop's closed delivery orders, the app's own online
 * orders on one and the platforms' orders on the other, newest first, narrowed by the search text
 * (trimmed).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class OnlineHistoryListTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var repository: OrderRepository

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP, supplierId = "supplier-1")
        val orders = backend.delivery
        orders.addDeliveryOrder(SHOP, "C-1", "calrilio", "completed", "self_delivery", "A01", 1_000).addItem("Satay", 2, 1500)
        orders.addDeliveryOrder(SHOP, "C-2", "calrilio", "cancelled", "self_pick_up", "A02", 2_000).addItem("Rice", 1, 500)
        // Still open, so no history yet; the last one is another shop's.
        orders.addDeliveryOrder(SHOP, "C-3", "calrilio", "preparing", "self_delivery", "A03", 3_000).addItem("Tea", 1, 300)
        orders.addDeliveryOrder(SHOP, "G-1", "dralarel", "completed", "platform_delivery", "B01", 4_000).addItem("Soup", 1, 900)
        orders.addDeliveryOrder("shop-2", "C-9", "calrilio", "completed", "self_delivery", "C01", 5_000).addItem("Noodles", 1, 700)
        // The history is asked for by a signed-in staff member, as the app does.
        backend.addShop(SHOP, "Corner Bistro", "supplier-1", "US", true)
        val token = backend.signIn(backend.addStaffPin(SHOP, "1357", "Waiter", "login"))
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()) }
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        repository = OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java))
    }

    /** The first page that the history's paging source loads with the model's request. */
    private fun page(model: OnlineHistoryViewModel): List<String> = runBlocking {
        val result = OnlineOrderListPagingSource(repository.getOrderApi(), HashMap(model.extras), 20)
            .load(LoadParams.Refresh(null, 20, false)) as LoadResult.Page<Int, NewOnlineOrderItemModel>
        result.data.map { it.order_id }
    }

    @Test
    fun ownOnlineOrdersAndPlatformOrdersAreListedApart() {
        val online = CheckoutGraph(app).viewModel(OnlineHistoryViewModel::class.java)
        online.initPage(true)
        CheckoutGraph.awaitOnMain("the online history request") { online.extras["shop_id"] }
        assertEquals(listOf("C-2", "C-1"), page(online))

        val thirdParty = CheckoutGraph(app).viewModel(OnlineHistoryViewModel::class.java)
        thirdParty.initPage(false)
        CheckoutGraph.awaitOnMain("the third-party history request") { thirdParty.extras["shop_id"] }
        assertEquals(listOf("G-1"), page(thirdParty))

        online.updateSearchText("  A01 ")
        CheckoutGraph.awaitOnMain("the search in the request") { online.extras["keyword"] }
        assertEquals(listOf("C-1"), page(online))
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
