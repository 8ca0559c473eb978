/*
 * Sends a caller-built parameter map to the top dish category detail report endpoint. Failures are
 * logged, a 401 invalidates the token, and the error becomes a BaseModel result.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ReportRepository.getTopDishCategoryDetailReport(params: Map<*, *>): BaseModel<TopDishCategoryDetailReportModel> {
    return try {
        // The params map is passed on without checks or key mapping.
        reportApi().getTopDishCategoryDetailReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
