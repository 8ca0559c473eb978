package com.fensaren.data.report.repository

import app.network2.TokenState
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Any failure of the request is returned as a BaseModel from ApiException rather than thrown to
 * the caller.
 */
suspend fun ReportRepository.getTopDishCategoryReport(params: Map<*, *>): BaseModel<TopDishCategoryReportModel> {
    return try {
        reportApi().getTopDishCategoryReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
