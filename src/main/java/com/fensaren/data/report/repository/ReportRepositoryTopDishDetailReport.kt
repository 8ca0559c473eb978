/*
 * Requests the top dish detail report with an unchanged parameter map and catches every error.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ReportRepository.getTopDishDetailReport(params: Map<*, *>): BaseModel<TopDishDetailReportModel> {
    return try {
        reportApi().getTopDishDetailReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // On an HTTP 401 the token is invalidated before the error model is returned.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
