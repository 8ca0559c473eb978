/*
 * Loads a paged list of sold products for the current shop into Compose state. initProductList
 * runs first, filling the shared request with the shop id and building a cached paging flow;
 * refresh later re-reads the shop id and reloads through lazyPagingItems, which the screen sets.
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
import com.fensaren.data.change_schedule.paging.ShiftSoldProductListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import com.fensaren.module_common.utils.ShopUtil

class ShiftSoldProductListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Stays null until the coroutine in initProductList assigns it, so a screen reading it earlier
     * gets nothing to collect.
     */
    var pagingFlow: Flow<PagingData<ProductSkuModel>>? = null
    /**
     * Set from outside; while it is null, refresh only updates the request and loads nothing.
     */
    var lazyPagingItems: LazyPagingItems<ProductSkuModel>? = null
    private val loading = mutableStateOf(false)

    var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }

    var loadState by mutableStateOf(LoadState.NoLoading)

    private var requestModel = DishesStatisticsRequestModel()


    fun initProductList() {
        viewModelScope.launch {
            updateRequest()

            // Pages of 20; the factory runs for every new paging source, including the one made on
            // refresh, and hands it the request as it stands then.
            pagingFlow = Pager(PagingConfig(20)) {
                ShiftSoldProductListPagingSource(changeScheduleApi).also {
                    it.setRequestModel(requestModel)
                }
            }.flow.cachedIn(viewModelScope)

            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            lazyPagingItems?.refresh()
        }
    }

    // Fills the request with the current shop before loading.
    private suspend fun updateRequest() {
        requestModel.shopId = ShopUtil.getShopId(shopRepository)
    }

}
