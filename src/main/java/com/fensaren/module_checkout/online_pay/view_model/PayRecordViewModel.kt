/*
 * Builds the online-payment record query for the current shop and exposes it as a paging flow plus
 * Compose state. getPayRecordList creates the parameter map and the flow. search goes through
 * refreshQueryParams, which rewrites that map's contents in a background job. refresh waits for
 * that job before asking pagingItems to reload, so a reload runs against the updated parameters.
 */
package com.fensaren.module_checkout.online_pay.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.pay.query.queryOnlinePayments
import com.fensaren.module_common.utils.ShopUtil

class PayRecordViewModel(
    private val onlinePayRepository: OnlinePayRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    /**
     * Set on first use by getPayRecordList or refreshQueryParams, and afterwards only edited in
     * place, never reassigned.
     */
    lateinit var recordListQueryParams: MutableMap<String, Any>
    var pagingItems: LazyPagingItems<OnlinePayRecordModel>? = null
    var pagingData: Flow<PagingData<OnlinePayRecordModel>>? = null
    var page = 0
    val keyword = mutableStateOf("")
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    val loading = mutableStateOf(false)
    val records = mutableStateListOf<OnlinePayRecordModel>()
    private var paramsJob: Job? = null

    // A non-blank keyword is treated as a numeric id; a blank one clears the id filter
    fun search(keyword: String) {
        if (keyword.isNotBlank())
            // toLongOrNull gives null, clearing the id filter, for text that is not a whole number
            // within Long range, such as "12a".
            refreshQueryParams(keyword.toLongOrNull())
        else
            refreshQueryParams(null)
        // Safe to call straight after refreshQueryParams because refresh joins paramsJob first.
        refresh()
    }

    fun getPayRecordList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            recordListQueryParams = onlinePayRepository.queryOnlinePayments(
                listOf(shopId),
                "staticCode",
            ).toMutableMap()
            // The same map instance passed here is later cleared and refilled by
            // refreshQueryParams, so its identity is kept.
            pagingData = onlinePayRepository.getOnlinePayRecords(
                recordListQueryParams
            )
            // loadState becomes Completed once the flow is assigned, whether or not any page has
            // loaded yet.
            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Waiting on paramsJob stops a reload from reading half-updated or stale parameters;
            // when it is null or already finished, the join returns at once.
            paramsJob?.join()
            // Does nothing if the UI has not yet attached pagingItems.
            pagingItems?.refresh()
        }
    }

    /**
     * The id defaults to 0, not null, so callers wanting no id filter must pass null, as search
     * does.
     */
    fun refreshQueryParams(
        id: Long? = 0,
        keyword: String = "staticCode",
    ) {
        paramsJob = viewModelScope.launch {
            val params = onlinePayRepository.queryOnlinePayments(
                listOf(ShopUtil.getShopId(shopRepository)),
                keyword,
                id
            )

            // Covers a search that arrives before getPayRecordList has set the map.
            if (!::recordListQueryParams.isInitialized) {
                recordListQueryParams = onlinePayRepository.queryOnlinePayments(
                    listOf(ShopUtil.getShopId(shopRepository)),
                    keyword,
                    id
                ).toMutableMap()
            }
            // Replaces the contents rather than the reference, so holders of the map see the new
            // filter.
            recordListQueryParams.clear()
            recordListQueryParams.putAll(params)
        }
    }
}
