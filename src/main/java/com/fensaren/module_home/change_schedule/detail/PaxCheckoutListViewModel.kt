/*
 * Shows a paged list of per-guest checkout records for one shift, along with a summary that the
 * paging source reports back. initPaxCheckoutList fills the shared request with the shop id and
 * shiftId, then builds a Pager whose factory makes a new paging source for that request. refresh
 * rewrites the request fields and reloads the collected items, so the next source reads the new
 * values. Set shiftId before either call, because both copy it into the request.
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
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import com.fensaren.data.change_schedule.paging.PaxCheckoutListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import com.fensaren.module_common.utils.ShopUtil

class PaxCheckoutListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {

    var pagingFlow: Flow<PagingData<PaxCheckoutInfoModel>>? = null
    /**
     * Null until the UI assigns it, and refresh only reloads once it is set.
     */
    var pagingItems: LazyPagingItems<PaxCheckoutInfoModel>? = null

    var loading by mutableStateOf(false)
    var shiftId by mutableStateOf("")
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var summary by mutableStateOf<PaxCheckoutSummaryModel?>(null)
    /**
     * The same instance goes to every paging source, and updateRequest changes its fields instead
     * of replacing it.
     */
    var statisticsRequest = DishesStatisticsRequestModel()
        private set

    fun initPaxCheckoutList() {
        viewModelScope.launch {
            updateRequest()
            // The flow is assigned only after the suspending shop-id lookup, so it stays null
            // until then.
            pagingFlow =
                Pager(
                    PagingConfig(20),
                    pagingSourceFactory = {
                        //需要返回一个PaxCheckoutListPagingSource的实例
                        PaxCheckoutListPagingSource(changeScheduleApi) {
                            // Each time the source reports a summary it is written to Compose
                            // state, so the UI recomposes.
                            summary = it
                        }.apply {
                            // This runs for every source the factory creates, including those made
                            // on refresh, so each one receives the current request.
                            setRequest(statisticsRequest)
                        }
                    }
                ).flow.cachedIn(viewModelScope)
            // Set after pagingFlow is assigned, so UI waiting on Completed finds a non-null flow.
            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // Refreshing invalidates the current source, and the factory then builds a new one
            // that reads the fields updated just above.
            pagingItems?.refresh()
        }
    }

    private suspend fun updateRequest() {
        statisticsRequest.shopId = ShopUtil.getShopId(shopRepository)
        statisticsRequest.shiftId = shiftId
    }
}
