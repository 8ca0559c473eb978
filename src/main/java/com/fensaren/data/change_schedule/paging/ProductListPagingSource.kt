package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import shift.api.ShiftApi

/**
 * The dishes sold in a shift (paid or refunded), page by page, for the request that [setRequest]
 * hands in (shop, shift id and status).
 */
class ProductListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<ProductSkuModel>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequest(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) =
        call { changeScheduleApi.getShiftDishesStatistics(queryOf(request, page)) }
}
