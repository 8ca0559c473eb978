/*
 * Fetches the top dish report for the given parameter map. Exceptions never escape, since each one
 * is logged and converted into an error BaseModel.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ReportRepository.getTopDishReport(params: Map<*, *>): BaseModel<TopDishReportModel> {
    return try {
        reportApi().getTopDishReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // Runs for 401 and non-401 failures alike.
        ApiException.from(e).toResponse()
    }
}
