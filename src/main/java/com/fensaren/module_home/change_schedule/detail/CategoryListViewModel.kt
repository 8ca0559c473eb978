/*
 * Builds a paged list of product categories for one shift, filtered to paid or refunded items.
 * initCategoryList fills the shared request, then builds a Pager whose factory hands that request
 * to each new paging source. refresh updates the same request's fields and tells the UI-held
 * paging items to reload. initCategoryList must run, and pagingItems must be set, before refresh
 * has any effect.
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

import kotlinx.coroutines.flow.Flow

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.change_schedule.paging.CategoryListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState

import com.fensaren.module_common.utils.ShopUtil
import shift.api.ShiftApi

import kotlinx.coroutines.launch

class CategoryListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * Stays null until the coroutine in initCategoryList assigns it, so the UI should wait for
     * loadState to become Completed.
     */
    var pagingData: Flow<PagingData<ProductCategoryModel>>? = null

    /**
     * Assigned from outside this class; refresh skips reloading while it is null.
     */
    var pagingItems: LazyPagingItems<ProductCategoryModel>? = null

    var isLoading by mutableStateOf(false)

    var shiftId by mutableStateOf("")

    var isPaid by mutableStateOf(true)

    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * This one instance is mutated in place and never replaced.
     */
    var dishesRequest = DishesStatisticsRequestModel()
        private set

    fun initCategoryList() {
        viewModelScope.launch {
            updateRequest()
            pagingData = Pager(
                config = PagingConfig(
                    pageSize = 20
                ),
                pagingSourceFactory = {
                    CategoryListPagingSource(changeScheduleApi).apply {
                        setRequestModel(dishesRequest)
                    }
                }
            ).flow.cachedIn(viewModelScope)
            // Set once the flow exists, before any page has loaded.
            loadState = LoadState.Completed
        }
    }

    fun refresh(){
        viewModelScope.launch {
            updateRequest()
            pagingItems?.refresh()
        }
    }

    private suspend fun updateRequest() {
        dishesRequest.shopId = ShopUtil.getShopId(shopRepository)
        dishesRequest.shiftId = shiftId
        // For example, isPaid false sends "refunded".
        dishesRequest.status = if (isPaid) "paid" else "refunded"
    }
}
