package com.fensaren.module_order_list.unpaid

import android.app.Application
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import app.evlatra.OrderApi
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.data_source.ParentOrderListPagingSource
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import kotlinx.coroutines.runBlocking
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
 * The unpaid orders list (UnpaidListFragment's UnpaidListViewModel): on the unpaid tab it asks for
 * the shop's unpaid orders only, narrowed by the search text (a search of blanks is no search),
 * and it counts the shop's sub-orders waiting for confirmation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class UnpaidListTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var repository: OrderRepository

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = SHOP, supplierId = "supplier-1")
        fun order(shop: String, id: String, status: String, table: String) =
            backend.orders.putOrder(shop, mapOf(
                "order_id" to id, "sub_order_id" to "$id-s", "status" to status, "order_type" to "in-store",
                "table_num" to table, "create_at" to 1_000L,
            ))
        order(SHOP, "U-1", "UNPAID", "T7")
        order(SHOP, "U-2", "UNPAID", "T12")
        order(SHOP, "P-1", "PAID", "T7")
        order(SHOP, "S-1", "UNCONFIRMED", "T3")
        order(SHOP, "S-2", "UNCONFIRMED", "T4")
        order("shop-2", "U-3", "UNPAID", "T7")
        order("shop-2", "S-3", "UNCONFIRMED", "T7")
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        repository = OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java))
    }

    /** The first page of unpaid orders that the list's paging source loads with the model's request. */
    private fun page(model: UnpaidListViewModel): List<String> = runBlocking {
        val result = ParentOrderListPagingSource(repository.getOrderApi(), HashMap(model.extras), 20)
            .load(LoadParams.Refresh(null, 20, false)) as LoadResult.Page<Int, OrderItemModel>
        result.data.map { it.order_id }
    }

    @Test
    fun listsTheShopsUnpaidOrdersAndCountsThoseToConfirm() {
        val model = CheckoutGraph(app).viewModel(UnpaidListViewModel::class.java)
        model.switchTab(1)
        CheckoutGraph.awaitOnMain("the unpaid request") { model.extras["status"] }
        assertEquals(listOf("U-1", "U-2"), page(model))

        model.updateSearchText("t7")
        CheckoutGraph.awaitOnMain("the search") { model.extras["keyword"] }
        assertEquals(listOf("U-1"), page(model))

        model.updateSearchText("   ")
        CheckoutGraph.awaitOnMain("the cleared search") { (model.extras["keyword"] == null && model.extras["status"] != null).takeIf { it } }
        assertEquals(listOf("U-1", "U-2"), page(model))

        model.subOrderUnConfirmCount()
        CheckoutGraph.awaitOnMain("the count") { model.unConfirmedCount.value.takeIf { it == 2 } }
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
