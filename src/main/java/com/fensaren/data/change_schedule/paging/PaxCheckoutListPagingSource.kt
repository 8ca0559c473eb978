package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import shift.api.ShiftApi

/**
 * The PAX card checkouts of a shift, page by page, for the request that [setRequest] hands in
 * (shop and shift id). Each page's answer also carries the shift's PAX totals, which go to
 * [onSummary].
 */
class PaxCheckoutListPagingSource(
    private val changeScheduleApi: ShiftApi,
    private val onSummary: (PaxCheckoutSummaryModel?) -> Unit,
) : ShiftListPagingSource<PaxCheckoutInfoModel>() {

    private var request = DishesStatisticsRequestModel()

    fun setRequest(request: DishesStatisticsRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int): BaseModel<BaseListModel<PaxCheckoutInfoModel>> {
        val res = call { changeScheduleApi.getPaxCheckoutStatistics(queryOf(request, page)) }
        if (res.code == 0) onSummary(res.data?.summary)
        return BaseModel(res.code, res.msg, res.data?.let { BaseListModel(it.items, it.total) })
    }
}
