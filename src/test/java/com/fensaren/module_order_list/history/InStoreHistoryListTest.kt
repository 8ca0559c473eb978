package com.fensaren.module_order_list.history

import android.app.Application
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import api.BarTabApi
import app.evlatra.OrderApi
import com.fensaren.data.order.data_source.HistoryOrderListPagingSource
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import query.buildOrderQuery
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * The in-store order history as InStoreHistoryViewModel asks for it: the query it builds from the
 * search text and the filters (buildOrderQuery), sent page by page by the history paging source:
 * only the shop's paid, cancelled and refunded orders, narrowed by the filters that are set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class InStoreHistoryListTest {
    private val history = listOf("PAID", "CANCELLED", "REFUNDED")
    private lateinit var repository: OrderRepository

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        fun order(id: String, status: String, type: String, table: String, method: String, at: Long, shop: String = SHOP) =
            backend.orders.putOrder(shop, mapOf(
                "order_id" to id, "status" to status, "order_type" to type, "table_num" to table,
                "payment_method" to method, "pay_channels" to listOf(if (method == "online") "stripe" else "cash"),
                "create_at" to at, "total_price" to 1000L,
            ))
        order("A-1", "PAID", "in-store", "T5", "offline", 1_000)
        order("A-2", "REFUNDED", "take-away", "", "online", 2_000)
        order("A-3", "CANCELLED", "in-store", "T5", "offline", 3_000)
        order("A-4", "UNPAID", "in-store", "T7", "offline", 4_000)
        order("A-5", "PAID", "in-store", "T15", "online", 5_000)
        order("B-1", "PAID", "in-store", "T5", "offline", 1_500, shop = "shop-2")
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        repository = OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java))
    }

    private fun load(query: Map<String, Any?>, page: Int? = null, size: Int = 20): LoadResult.Page<Int, OrderItemModel> =
        runBlocking {
            HistoryOrderListPagingSource(repository.getOrderApi(), query, size)
                .load(LoadParams.Refresh(page, size, false)) as LoadResult.Page<Int, OrderItemModel>
        }

    @Test
    fun listsTheShopsClosedOrdersPageByPage() {
        val query = buildOrderQuery(repository, SHOP, searchTextValue = "  ", status = history, startTime = 0L, endTime = 0L)
        val first = load(query, size = 2)
        assertEquals(listOf("A-1", "A-2"), first.data.map { it.order_id })
        assertEquals(2, first.nextKey)
        val last = load(query, page = 2, size = 2)
        assertEquals(listOf("A-3", "A-5"), last.data.map { it.order_id })
    }

    @Test
    fun filtersNarrowTheList() {
        val table = buildOrderQuery(repository, SHOP, searchTextValue = "t5", status = history, startTime = 0L, endTime = 0L)
        assertEquals(listOf("A-1", "A-3"), load(table).data.map { it.order_id })

        val paidOnline = buildOrderQuery(
            repository, SHOP, searchTextValue = null, status = listOf("PAID"),
            paymentMethodValue = listOf("online"), startTime = 0L, endTime = 0L,
        )
        assertEquals(listOf("A-5"), load(paidOnline).data.map { it.order_id })

        val dineInBefore = buildOrderQuery(
            repository, SHOP, searchTextValue = null, type = "in-store", status = history,
            filterValues = listOf("cash"), startTime = 500L, endTime = 3_500L,
        )
        val page = load(dineInBefore)
        assertEquals(listOf("A-1", "A-3"), page.data.map { it.order_id })
        assertNull(page.nextKey)
    }

    private companion object {
        const val SHOP = "shop-1"
    }
}
