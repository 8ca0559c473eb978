/*
 * Holds Compose-observable state for a shift settlement list screen: a loading flag, a start and
 * end time in milliseconds, a load state and a request model. No methods act on this state here.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import shift.api.ShiftApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState

class GalneZaListViewModel(
    private val changeScheduleApi: ShiftApi,
    private val shopRepository: ShopRepository
) : ViewModel() {
    val loading = mutableStateOf(false)
    /**
     * Both times start at 0 and stay there until a caller writes a value.
     */
    val startTimeMillis = mutableStateOf<Long>(0)
    val endTimeMillis = mutableStateOf<Long>(0)
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    var requestModel = DishesStatisticsRequestModel()

}
