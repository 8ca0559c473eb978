/*
 * Builds and refreshes a paged list of tips for one shop and shift. fillRequestIds writes the shop
 * id from ShopRepository and the keyword state into the shared request model. loadPagingData then
 * builds a Pager whose sources read that model. refreshPagingItems refills the ids and asks the
 * LazyPagingItems given through setLazyPagingItems to reload. Call loadPagingData first, because
 * getPagingDataFlow returns null until it runs.
 */
package com.fensaren.module_home.change_schedule.tips

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import shift.api.ShiftApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.paging.TipsListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

//入参：
//门店Id
//"keyword":班次Id
class TipsListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {
    private var pagingDataFlow: Flow<PagingData<Any>>? = null
    private var lazyPagingItems: LazyPagingItems<Any>? = null
    private val loading = mutableStateOf(false)
    private val keyword = mutableStateOf("")
    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private var requestModel = DishesStatisticsRequestModel()

    /**
     * Writes into the one requestModel instance rather than creating a new one, so sources built
     * from it see the latest ids.
     */
    private suspend fun fillRequestIds() {
        requestModel.shopId = ShopUtil.resolveShopId(shopRepository)
        val keyword = getKeyword()
        requestModel.shiftId = keyword
    }

    fun getLoading(): Boolean {
        return loading.value
    }

    fun getKeyword(): String {
        return keyword.value
    }

    fun getLoadState(): LoadState {
        return loadState.value
    }

    fun getRequestModel(): DishesStatisticsRequestModel {
        return requestModel
    }

    fun getPagingDataFlow(): Flow<PagingData<Any>>? {
        return pagingDataFlow
    }

    fun getLazyPagingItems(): LazyPagingItems<Any>? {
        return lazyPagingItems
    }


    fun loadPagingData() {
        viewModelScope.launch {
            fillRequestIds()
            val pagingConfig =
                PagingConfig(pageSize = 20)
            pagingDataFlow =
                Pager(
                    config = pagingConfig,
                    pagingSourceFactory = {
                        val pagingSource = TipsListPagingSource(changeScheduleApi)
                        pagingSource.setRequestModel(requestModel)
                        pagingSource
                    }
                ).flow.cachedIn(viewModelScope)
            // Completed is set as soon as the flow is built, before any page has loaded.
            loadState.value = LoadState.Completed
        }
    }

    fun refreshPagingItems() {
        viewModelScope.launch {
            fillRequestIds()
            // This does nothing when setLazyPagingItems was never called or was given null.
            lazyPagingItems?.refresh()
        }
    }

    fun setLoading(value: Boolean) {
        loading.value = value
    }

    fun setLoadState(value: LoadState) {
        loadState.value = value
    }

    fun setPagingDataFlow(flow: Flow<PagingData<Any>>?) {
        this.pagingDataFlow = flow
    }

    fun setLazyPagingItems(value: LazyPagingItems<Any>?) {
        this.lazyPagingItems = value
    }
}
