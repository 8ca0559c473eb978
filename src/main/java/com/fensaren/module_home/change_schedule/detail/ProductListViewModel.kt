/*
 * Shows a paged list of product SKUs for one shift, filtered to either paid or refunded items.
 * initProductList fills the shared request from the shop id, shiftId and paid, then builds a Pager
 * whose factory makes a new source for that request. refresh rewrites those fields and reloads the
 * collected items, so changing paid or shiftId takes effect only after refresh.
 */
package com.fensaren.module_home.change_schedule.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import shift.api.ShiftApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.paging.ProductListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import com.fensaren.module_common.utils.ShopUtil

class ProductListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {

    var pagingFlow: Flow<PagingData<ProductSkuModel>>? = null
    /**
     * Null until the UI assigns it, and refresh only reloads once it is set.
     */
    var pagingItems: LazyPagingItems<ProductSkuModel>? = null

    var loading by mutableStateOf(false)
    var shiftId by mutableStateOf("")
    /**
     * Read only inside updateRequest, so a change shows up only after the next refresh or init.
     */
    var paid by mutableStateOf(true)
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var statisticsRequest = DishesStatisticsRequestModel()
        private set

    fun initProductList() {
        viewModelScope.launch {
            updateRequest()
            // Assigned after the suspending shop-id lookup, so it is null until loadState becomes
            // Completed.
            pagingFlow =
                Pager(
                    PagingConfig(20),
                    pagingSourceFactory = {
                        //需要返回一个ProductListPagingSource的实例
                        ProductListPagingSource(changeScheduleApi).apply {
                            // Each new source, including those made on refresh, receives this
                            // request instance.
                            setRequest(statisticsRequest)
                        }
                    }
                ).flow.cachedIn(viewModelScope)
            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // Invalidates the current source so the factory rebuilds it with the updated status
            // and ids.
            pagingItems?.refresh()
        }
    }

    private suspend fun updateRequest() {
        statisticsRequest.shopId = ShopUtil.getShopId(shopRepository)
        statisticsRequest.shiftId = shiftId
        // paid = true gives "paid", and paid = false gives "refunded".
        statisticsRequest.status = if (paid) "paid" else "refunded"
    }
}
