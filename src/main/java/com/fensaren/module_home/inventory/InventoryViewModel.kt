/*
 * Holds the state for a paged stock list screen filtered by warehouse, shop and type, plus a
 * keyword search. initData loads the warehouse names, checks the shop's role to decide whether the
 * shop filter applies and loads shops, and builds the paging flow. mapStockListPagingParams turns
 * filterIndexes and searchKeyword into the query map. getStockList builds the flow from that map,
 * and reFreshStockList refills the same map and refreshes the list items the UI attaches as
 * pagingItems.
 */
package com.fensaren.module_home.inventory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.data.inventory.model.ShopInfoListModel
import com.fensaren.data.inventory.model.WarehouseListModel
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil

class InventoryViewModel(
    val shopRepository: ShopRepository,
    private val inventoryRepository: InventoryRepository
) : ViewModel() {
    /**
     * Set from outside; reFreshStockList skips the refresh while it is still null.
     */
    var pagingItems: LazyPagingItems<InventoryListModel>? = null
    var pagingFlow: Flow<PagingData<InventoryListModel>>? = null

    // 是否是供应商
    private val isSupplier = mutableStateOf(false)
    val isSupplierState get() = isSupplier.value


    // 选择的tabIndex
    private val selectedIndex = mutableStateOf(0)
    val selectedIndexState get() = selectedIndex.value

    val defaultTitles = arrayOf("stock list")

    // 仓库index,warehouses
    private val warehouseIndex = mutableStateOf(0)
    val warehouseIndexState get() = warehouseIndex.value

    /**
     * Filled alongside warehouseNames, so warehouseNames[i + 1] names warehouses[i] because
     * position 0 of the names is "All".
     */
    val warehouses: MutableList<WarehouseListModel> = mutableListOf()

    //所有仓库的warehouseNames
    val warehouseNames = mutableStateListOf<String>()


    /**
     * The same MutableState object is exposed through filterStates at position 0.
     */
    private val warehouseLoadState = mutableStateOf(false)


    //店铺Index
    private val shopIndex = mutableStateOf(0)
    val shopIndexState get() = shopIndex.value


    // 店铺数据
    val shops: MutableList<ShopInfoListModel> = mutableListOf()

    //所有店铺的shopNames
    val shopNames = mutableStateListOf<String>()
    private val shopLoadState = mutableStateOf(false)

    //类型index
    private val typeIndex = mutableStateOf(0)
    val typeIndexState get() = typeIndex.value
    /**
     * Position 1 and 2 match the "material" and "product" values that mapStockListPagingParams
     * sends for filterIndexes[2].
     */
    private val typeLabels = listOf(
        StringResourceUtils.getTranslatedString(R.string.inventory_all),
        StringResourceUtils.getTranslatedString(R.string.inventory_material),
        StringResourceUtils.getTranslatedString(R.string.inventory_product)
    )
    private val loadStateFlag = mutableStateOf(false)

    private val zeroFlag = mutableStateOf(false)


    var searchKeyword by mutableStateOf("")

    // 每列名称
    val columnNames = arrayOf(
        StringResourceUtils.getTranslatedString(R.string.inventory_stock_id),
        StringResourceUtils.getTranslatedString(R.string.inventory_stock_name),
        StringResourceUtils.getTranslatedString(R.string.inventory_stock_type),
        StringResourceUtils.getTranslatedString(R.string.inventory_unit),
        StringResourceUtils.getTranslatedString(R.string.inventory_quantity)
    )
    /**
     * One weight per entry of columnNames, in the same order.
     */
    val columnWeights = arrayOf(1f, 1.3f, 1.2f, 1.1f, 1.2f)


    //创建queryParams
    var queryParams = mutableMapOf<String, Any>()
    var loadState: LoadState by mutableStateOf(LoadState.NoLoading) // 加载状态


    fun initData() {
        viewModelScope.launch {
            getWarehouseList()
            // Both "supplier" and "sub_supplier" turn on the shop filter and load the shop list;
            // any other role, or no shop info, leaves isSupplier false.
            if (ShopUtil.fetchShopInfo(shopRepository)?.role.equals("supplier")) {
                //供应商身份
                setSupplier(true)
                getShopInfoList()
            } else if (ShopUtil.fetchShopInfo(shopRepository)?.role.equals("sub_supplier")) {
                //子供应商身份
                setSupplier(true)
                getShopInfoList()
            }
        }

        // Called outside the launched block, so building the first query does not wait for the
        // role check or the warehouse list.
        getStockList()

    }

    private suspend fun mapStockListPagingParams(): MutableMap<String, Any> {
        // Index 0 in every filter is the "All" entry, which maps to an empty string, so index i of
        // the names stands for entry i - 1 of the loaded list; an index past the end of the loaded
        // list also falls back to empty.
        val warehouse = if (filterIndexes[0] > 0 && warehouses.size >= filterIndexes[0]) {
            (warehouses[filterIndexes[0] - 1].id ?: "")
        } else ""
        // Only a supplier's selection of a real shop sends that shop's id (or "" if it has none);
        // a non-supplier, or the "All" entry, sends the user's own shop id. Example: supplier,
        // filterIndexes = [2, 0, 1] with three warehouses gives warehouse_id = warehouses[1].id,
        // the own shop id, and type "material".
        val shop =
            if (isSupplierState && filterIndexes[1] > 0 && shops.size >= filterIndexes[1]) shops[filterIndexes[1] - 1].shopId
                ?: "" else ShopUtil.getShopId(shopRepository)
        val type = if (filterIndexes[2] == 1) "material" else if (filterIndexes[2] == 2) "product" else ""

        return mutableMapOf(
            "category_id" to "",
            "company_id" to (ShopUtil.fetchShopInfo(shopRepository)?.supplierId ?: ""),
            "country" to (ShopUtil.fetchShopInfo(shopRepository)?.country ?: ""),
            "name" to searchKeyword,
            "page_size" to 20,
            "page_num" to 1,
            "shop_id" to shop,
            "type" to type,
            "warehouse_id" to warehouse
        )

    }

    fun reFreshStockList() {
        viewModelScope.launch {
            // The map is cleared and refilled rather than replaced, so it stays the same instance
            // that getStockList passed to getInventoryPages.
            queryParams.clear()
            queryParams.putAll(mapStockListPagingParams())
            //刷新
            pagingItems?.refresh()
        }
    }

    fun getShopInfoList() {
        // The lists are reset and "All" is added before the request, so a repeated call does not
        // duplicate entries, and the dropdown shows only "All" until the response arrives.
        shops.clear()
        shopNames.clear()
        shopNames.add(StringResourceUtils.getTranslatedString(R.string.inventory_all)) // Add "All" as default

        viewModelScope.launch {
            val shopName = ShopUtil.fetchShopInfo(shopRepository)?.name ?: ""
            val supplierId = ShopUtil.fetchShopInfo(shopRepository)?.supplierId ?: ""
            val response = inventoryRepository.getShopInfoList(shopName, "", supplierId)
            response.onSuccess { shopInfoList ->
                shopInfoList?.items?.forEach {
                    shops.add(it)
                    // A missing name is stored as "" so names and shops stay aligned one to one.
                    shopNames.add(it.shopName ?: "")
                }
            }
            //shopNames include all
            response.exceptionOrNull()?.let {
                // On failure only the "All" entry remains.
                ToastUtil.showPlainRes(R.string.common_network_error_tips)
            }
        }
    }

    fun getStockList() {
        viewModelScope.launch {
            loadState = LoadState.Loading
            // Assigns a new map, which becomes the instance that later refreshes modify.
            queryParams = mapStockListPagingParams()
            pagingFlow = inventoryRepository.getInventoryPages(queryParams, action = {
            }).cachedIn(viewModelScope)
            // Marks that the flow has been built; it does not wait for any page of data.
            loadState = LoadState.Completed
        }
    }


    fun getWarehouseList() {
        warehouses.clear()
        warehouseNames.clear()
        warehouseNames.add(StringResourceUtils.getTranslatedString(R.string.inventory_all)) // Add "All" as default
        viewModelScope.launch {
            val companyId = ShopUtil.fetchShopInfo(shopRepository)?.supplierId ?: ""
            val response = inventoryRepository.getWarehouseList(companyId = companyId)
            response.onSuccess { warehouseListModel ->
                warehouseListModel?.items?.forEach {
                    warehouses.add(it)
                    // A missing name is stored as "" so warehouseNames stays aligned with
                    // warehouses.
                    warehouseNames.add(it.name ?: "")
                }
            }
            //warehouseNames include all
            response.exceptionOrNull()?.let {
                ToastUtil.showPlainRes(R.string.common_network_error_tips)
            }

        }
    }


    // 筛选条件下标：仓库、店铺、类型
    val filterIndexes = arrayOf(
        warehouseIndexState,
        shopIndexState,
        typeIndexState
    )

    /**
     * Holds the MutableState objects themselves, in the order warehouse, shop, type, matching
     * filterIndexes and listSources.
     */
    val filterStates = arrayOf(
        warehouseLoadState,
        shopLoadState,
        loadStateFlag,
    )

    val extraStates = arrayOf(zeroFlag)

    /**
     * The warehouse and shop entries are the observable lists that the loaders fill, so they
     * change after loading. The type labels are fixed.
     */
    val listSources: Array<List<String>> = arrayOf(
        warehouseNames,//0
        shopNames,//1
        typeLabels,//2
    )


    /**
     * Decides whether filterIndexes[1] picks the shop in mapStockListPagingParams.
     */
    fun setSupplier(flag: Boolean) {
        isSupplier.value = flag
    }

}
