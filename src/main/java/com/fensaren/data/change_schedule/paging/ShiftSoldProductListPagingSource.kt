package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import shift.api.ShiftApi

/**
 * The dishes sold since the last shift settlement, page by page, for the request that
 * [setRequestModel] hands in (the shop; shift and status when set).
 */
class ShiftSoldProductListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<ProductSkuModel>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequestModel(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) = call {
        val queryParams = queryOf(request, page)
        if (request.shiftId.isEmpty()) queryParams.remove("shift_id")
        changeScheduleApi.listSoldDishes(queryParams)
    }
}
