package com.fensaren.data.report.repository

import app.network2.TokenState
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ReportRepository.getTopDishReport(params: Map<*, *>): BaseModel<TopDishReportModel> {
    return try {
        reportApi().getTopDishReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        // Errors are converted here rather than rethrown, so callers check the returned BaseModel
        // for the failure.
        ApiException.from(e).toResponse()
    }
}
