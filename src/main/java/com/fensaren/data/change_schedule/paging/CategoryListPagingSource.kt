package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import shift.api.ShiftApi

/**
 * The dish categories sold in a shift (paid or refunded), page by page, for the request that
 * [setRequestModel] hands in (shop, shift id and status).
 */
class CategoryListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<ProductCategoryModel>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequestModel(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) =
        call { changeScheduleApi.getShiftCategoryStatistics(queryOf(request, page)) }
}
