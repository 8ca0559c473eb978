package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import shift.api.ShiftApi

/**
 * The tips of a shift (ShiftTipsModel items), page by page, for the request that
 * [setRequestModel] hands in (shop and shift id). Items are typed Any, as the tips list shows them.
 */
class TipsListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<Any>() {

    private var requestModel = DishesStatisticsRequestModel()

    fun setRequestModel(requestModel: DishesStatisticsRequestModel) {
        this.requestModel = requestModel
    }

    override suspend fun fetch(page: Int) =
        call { changeScheduleApi.listShiftTips(queryOf(requestModel, page)) }
}
