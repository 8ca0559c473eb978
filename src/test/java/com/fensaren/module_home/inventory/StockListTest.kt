package com.fensaren.module_home.inventory

import android.app.Application
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.data.inventory.paging_source.InventoryPagingSource
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import stubs.backend.HomeRoutes

/**
 * The stock list: a supplier gets the warehouse and shop filters from the server (each after an
 * "All" entry), the list asks for the shop's stock, and choosing a warehouse and a type, or typing
 * a name nothing matches, narrows the same list on its next load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class StockListTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.addShop("shop-2", "Harbour Cafe", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1", name = "Corner Bistro", role = "supplier"), "Mia")
        HomeRoutes.addWarehouse(backend, "supplier-1", "w-1", "Main store")
        HomeRoutes.addWarehouse(backend, "supplier-1", "w-2", "Cold room")
        HomeRoutes.addStockItem(backend, "shop-1", "w-1", "s-1", "Flour", "material", "kg", 12.5)
        HomeRoutes.addStockItem(backend, "shop-1", "w-2", "s-2", "Milk", "material", "l", 8.0)
        HomeRoutes.addStockItem(backend, "shop-1", "w-2", "s-3", "Cheesecake", "product", "pcs", 4.0)
        HomeRoutes.addStockItem(backend, "shop-2", "w-1", "s-4", "Sugar", "material", "kg", 3.0)
    }

    private fun load(vm: InventoryViewModel): List<InventoryListModel> = runBlocking {
        val source = InventoryPagingSource(HomeGraph.graph.createInventoryRepository().inventoryApi, vm.queryParams, 20) { }
        val page = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        page.data
    }

    @Test
    fun filtersComeFromTheServerAndNarrowTheList() {
        val vm = HomeGraph.viewModel(app, InventoryViewModel::class.java)
        vm.initData()
        HomeGraph.awaitOnMain("the filters and the list") {
            (vm.shopNames.size == 3 && vm.warehouseNames.size == 3 && vm.loadState == LoadState.Completed).takeIf { it }
        }
        assertTrue(vm.isSupplierState)
        assertEquals(listOf("Main store", "Cold room"), vm.warehouseNames.drop(1))
        assertEquals(listOf("Corner Bistro", "Harbour Cafe"), vm.shopNames.drop(1))
        assertEquals(listOf("Flour", "Milk", "Cheesecake"), load(vm).map { it.name })

        vm.filterIndexes[0] = 2
        vm.filterIndexes[2] = 1
        vm.reFreshStockList()
        HomeGraph.awaitOnMain("the warehouse filter") { vm.queryParams["warehouse_id"].takeIf { it == "w-2" } }
        assertEquals(listOf("Milk"), load(vm).map { it.name })

        vm.searchKeyword = "bread"
        vm.reFreshStockList()
        HomeGraph.awaitOnMain("the search") { vm.queryParams["name"].takeIf { it == "bread" } }
        assertEquals(emptyList<String>(), load(vm).map { it.name })
    }
}
