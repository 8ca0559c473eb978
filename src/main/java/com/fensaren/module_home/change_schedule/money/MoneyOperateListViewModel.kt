/*
 * Holds the filters for a paged list of cash drawer pay-in or pay-out records and builds a Pager
 * whose paging sources all get one shared request model. initRecordList fills that model from the
 * current shop and filters, creates the cached flow, then marks loading completed. refresh refills
 * the same model and reloads pagingItems, which the UI must set for refresh to do anything.
 */
package com.fensaren.module_home.change_schedule.money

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

import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.paging.CashDrawerOperateRecodeListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState

import kotlinx.coroutines.launch

import com.fensaren.module_common.utils.ShopUtil
import shift.api.ShiftApi

class MoneyOperateListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {
    var startAt: Long = 0L
    var endAt: Long = 0L
    /**
     * Stays null until the initRecordList coroutine has run requestData and built the Pager.
     */
    var flow: Flow<PagingData<CashDrawerOperateRecodeModel>>? = null
    var pagingItems: LazyPagingItems<CashDrawerOperateRecodeModel>? = null
    private val _loading = mutableStateOf(false)
    var loading by _loading
    var shiftId: String = ""
    private val _payin = mutableStateOf(true)
    var payin by _payin
    /**
     * One instance is passed to every paging source the Pager creates, so changing it in
     * requestData changes what later loads ask for.
     */
    private val requestModel = CashDrawerOperateRecodeRequestModel()
    private val _loadState = mutableStateOf(LoadState.NoLoading)
    var loadState by _loadState
    fun initRecordList() {
        viewModelScope.launch {
            requestData()
            flow = Pager(
                PagingConfig(pageSize = 20)
            ) {
                CashDrawerOperateRecodeListPagingSource(changeScheduleApi).apply {
                    setRequest(requestModel)
                }
            }.flow.cachedIn(viewModelScope)
            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            requestData()
            // Does nothing while pagingItems is still null.
            pagingItems?.refresh()
        }

    }

    // Fills the request model from the current shop and filter values
    private suspend fun requestData() {
        requestModel.shop_id = ShopUtil.getShopId(shopRepository)
        requestModel.shift_id = shiftId
        requestModel.start_at = startAt
        // An endAt of zero or less means no upper bound, so end_at is sent as null.
        if (endAt > 0L) {
            requestModel.end_at = endAt
        } else {
            requestModel.end_at = null
        }
        if (payin) {
            requestModel.operation_type = "pay_in"
        } else {
            requestModel.operation_type = "pay_out"
        }
    }
}
