package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import shift.api.ShiftApi

/**
 * The top-ups taken in a shift, page by page, for the request that [setRequestModel] hands in
 * (shop and shift id).
 */
class TopUpListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<ShiftTopUpModel>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequestModel(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) =
        call { changeScheduleApi.getShiftTopUpStatistics(queryOf(request, page)) }
}
