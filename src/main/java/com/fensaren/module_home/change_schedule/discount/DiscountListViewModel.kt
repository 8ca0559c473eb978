/*
 * Builds a paged list of discount statistics for a shift. initDiscountList fills the shared
 * request with the shop id and the current shiftId. It then creates a Pager that reads pages of 20
 * through DiscountListPagingSource and caches the flow in viewModelScope. refresh updates that
 * same request and asks the UI-held pagingItems to reload, so the new paging source reads the
 * updated values.
 */
package com.fensaren.module_home.change_schedule.discount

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
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.paging.DiscountListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import shift.api.ShiftApi
import kotlinx.coroutines.launch

class DiscountListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Null until the coroutine started by initDiscountList runs, so collectors must handle the
     * null case.
     */
    var pagingDataFlow: Flow<PagingData<ShiftOrderDiscountStatistics>>? = null
    /**
     * Assigned from outside this class; while it is null, refresh only updates request and reloads
     * nothing.
     */
    var pagingItems: LazyPagingItems<ShiftOrderDiscountStatistics>? = null

    // ------------------ Views states BEGIN ------------------
    var isLoading: Boolean by mutableStateOf(false)
    var shiftId: String by mutableStateOf("")

    /** Page load status */
    var loadStatus: LoadState by mutableStateOf(LoadState.NoLoading)
    // ------------------ Views states END ------------------
    // ------------------ Back end states BEGIN ------------------
    var request = DishesStatisticsRequestModel()
        private set
    // ------------------ Back end states END ------------------

    fun initDiscountList() {
        viewModelScope.launch {
            updateRequest()
            // The factory runs for every new paging source, including after a refresh. Each source
            // is handed request with its current shopId and shiftId.
            pagingDataFlow = Pager(PagingConfig(pageSize = 20)) {
                DiscountListPagingSource(changeScheduleApi)
                    .also {
                        it.setRequest(request)
                    }
            }.flow.cachedIn(viewModelScope)
            loadStatus = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // The request update above must finish before this reload, or the new source would
            // read the old shop or shift id.
            pagingItems?.refresh()
        }
    }

    /**
     * Reads shiftId at call time, so callers must set shiftId before initDiscountList or refresh.
     */
    private suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = shiftId
    }
}
