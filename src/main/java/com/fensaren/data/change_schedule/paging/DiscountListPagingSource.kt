package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import shift.api.ShiftApi

/**
 * The discounts of a shift, page by page, for the request that [setRequest] hands in (shop and
 * shift id).
 */
class DiscountListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<ShiftOrderDiscountStatistics>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequest(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) =
        call { changeScheduleApi.getShiftOrderDiscountStatistics(queryOf(request, page)) }
}
