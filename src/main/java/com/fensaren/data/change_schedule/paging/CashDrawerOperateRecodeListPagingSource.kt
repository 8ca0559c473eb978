package com.fensaren.data.change_schedule.paging

import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import shift.api.ShiftApi

/**
 * The cash drawer's pay ins or pay outs, page by page, for the request that [setRequest] hands in;
 * each load writes its page into that request (page, page_size).
 */
class CashDrawerOperateRecodeListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : ShiftListPagingSource<CashDrawerOperateRecodeModel>() {

    private var request = CashDrawerOperateRecodeRequestModel()

    fun setRequest(request: CashDrawerOperateRecodeRequestModel) {
        this.request = request
    }

    override suspend fun fetch(page: Int) = call {
        request.page = page
        request.page_size = PAGE_SIZE
        changeScheduleApi.queryCashDrawerOperateRecords(request)
    }
}
