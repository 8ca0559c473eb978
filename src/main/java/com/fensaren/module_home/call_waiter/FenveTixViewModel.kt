/*
 * Drives a paged list of records filtered by a status string. It also keeps an unhandled-count
 * badge and a detail view, both held in the shared FenveTixState. initPage builds query params
 * (shop id, page size 20, page 1, current status) and creates a cached paging flow. Later status
 * changes rewrite the map object that was handed to getPagingFlow, then call refresh on listItems,
 * which the UI must assign. Marking records handled, singly or in batch, refreshes the list on
 * success.
 */
package com.fensaren.module_home.call_waiter

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems

import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

import fenvetix.FenveTixState

import com.fensaren.data.call_waiter.model.FenveTixListItemModel
import com.fensaren.data.call_waiter.repository.FenveTixRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import com.google.accompanist.swiperefresh.SwipeRefreshState

class FenveTixViewModel(
    private val repository: FenveTixRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    /**
     * Stays null until the coroutine in getFenveTixList finishes. cachedIn shares loaded pages
     * with every collector while viewModelScope lives.
     */
    var pagingData: Flow<PagingData<FenveTixListItemModel>>? = null

    /**
     * After the first build this map is only mutated in place, never replaced, so it stays the
     * instance given to getPagingFlow.
     */
    private var queryParams: MutableMap<String, Any>? = null

    /**
     * While this is null, refreshList updates the params but the refresh call is skipped.
     */
    var listItems: LazyPagingItems<FenveTixListItemModel>? = null

    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    var status = mutableStateOf("unhandled")
        private set

    var refreshState: SwipeRefreshState = SwipeRefreshState(true)
        private set

    private suspend fun getFenveTixListParams(status: String): MutableMap<String, Any> {
        val list = mutableMapOf<String, Any>()
        val shopId = ShopUtil.getShopId(shopRepository)
        list["shop_id"] = shopId
        list["page_size"] = 20
        list["page_num"] = 1
        list["status"] = status
        return list
    }

    fun getFenveTixList() {
        viewModelScope.launch {
            queryParams = getFenveTixListParams(status.value);
            pagingData = repository.getPagingFlow(queryParams!!).cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
        }
    }

    fun refreshList() {
        viewModelScope.launch {
            if (queryParams == null) {
                queryParams = getFenveTixListParams(status.value)
            }
            // The shop id is re-read on every refresh, so a changed shop applies to the next load.
            queryParams!!["shop_id"] = ShopUtil.getShopId(shopRepository)
            listItems?.refresh()
        }
    }


    fun changeQueryParams(status: String) {
        viewModelScope.launch {
            val params = getFenveTixListParams(status)
            // When no params exist yet, a second map is built here and its contents are then
            // overwritten by params.
            if (queryParams == null) {
                queryParams = getFenveTixListParams(status)
            }
            queryParams?.apply {
                clear()
                putAll(params)
            }
            refreshList()
        }
    }

    /**
     * status.value is set at once, before the launched coroutine rebuilds the params. The new
     * status is passed in explicitly, so nothing reads the old value.
     */
    fun changeStatus(status: String) {
        changeQueryParams(status)
        this.status.value = status
    }

    fun getFenveTixUnHandledAmount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            repository.getFenveTixList(shopId, "unhandled").onSuccess {
                // A null result sets the badge to 0.
                FenveTixState.badgeCount.value = it?.total ?: 0
            }
        }
    }

    fun getFenveTixDetail(recordId: String) {
        viewModelScope.launch {
            repository.getFenveTixDetail(recordId).onSuccess {
                FenveTixState.detailState.value = it
                // Both values are set only on success. A failed request leaves the detail and
                // loading flags unchanged.
                FenveTixState.loadingState.value = true
            }
        }
    }

    fun initPage() {
        viewModelScope.launch {
            getFenveTixList()
            // getFenveTixList launches its own coroutine, so this runs without waiting for the
            // list to load.
            refreshState.isRefreshing = false
        }
    }

    fun batchHandle(recordId: List<String>) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // On failure nothing is refreshed and no message is shown.
            repository.batchHandle(shopId, recordId).onSuccess {
                refreshList()
            }
        }
    }

    fun upDateRecord(recordId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            repository.updateRecord(shopId, recordId).onSuccess {
                ToastUtil.showSuccess(R.string.marked_as_handled)
                refreshList()
            }
        }
    }

}
