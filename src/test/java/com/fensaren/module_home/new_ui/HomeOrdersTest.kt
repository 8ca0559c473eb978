package com.fensaren.module_home.new_ui

import android.app.Application
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.data_source.OngoingOrderListPagingSource
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import stubs.backend.HomeRoutes

/**
 * The home's order list: the filter tabs count the shop's ongoing orders by type (the "all" tab
 * sums them, a type without orders reports none), choosing a tab lists only that type, and a
 * search by table number looks across every type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class HomeOrdersTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Mia")
        HomeRoutes.addOngoingOrder(backend, "shop-1", "o-1", "in-store", "T1", 1250)
        HomeRoutes.addOngoingOrder(backend, "shop-1", "o-2", "in-store", "T2", 800)
        HomeRoutes.addOngoingOrder(backend, "shop-1", "o-3", "take-away", "A7", 430)
        HomeRoutes.addOngoingOrder(backend, "shop-1", "o-4", "self_pick_up", "P3", 990)
        HomeRoutes.addOngoingOrder(backend, "shop-2", "o-9", "take-away", "B1", 100)
    }

    private fun load(params: Map<String, Any>): List<OngoingOrderItemModel> = runBlocking {
        val api = HomeGraph.graph.component.createOrderRepository().getOrderApi()
        val page = OngoingOrderListPagingSource(api, params, 30)
            .load(PagingSource.LoadParams.Refresh(null, 30, false)) as PagingSource.LoadResult.Page
        page.data
    }

    @Test
    fun tabsCountAndFilterTheOngoingOrders() {
        val vm = HomeGraph.viewModel(app, NewHomeViewModel::class.java)

        vm.getOrderProcessingCountModel()
        HomeGraph.awaitOnMain("the counts") { vm.orderCount.value }
        assertEquals(listOf(4, 2, 1, 0, 1), (0..4).map { vm.orderCountAt(it) })
        assertFalse(vm.hasOrderCount(3))
        assertTrue(vm.hasOrderCount(4))

        vm.filterIndex.value = 2
        vm.getOrderUnpaidList()
        HomeGraph.awaitOnMain("the take-away list") { vm.ongoingOrderFlow }
        assertEquals(listOf("A7"), load(vm.ongoingParams).map { it.table_num })

        vm.searchKeyword.value = "T"
        vm.gotoSearchOrder()
        HomeGraph.awaitOnMain("the search") { vm.unpaidOrderFlow }
        assertEquals(listOf("T1", "T2"), load(vm.unpaidParams).map { it.table_num })
    }
}
