/*
 * Fetches the top dish category report using the caller's parameter map as given, and returns an
 * error BaseModel in place of any exception.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ReportRepository.getTopDishCategoryReport(params: Map<*, *>): BaseModel<TopDishCategoryReportModel> {
    return try {
        reportApi().getTopDishCategoryReport(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only a 401 clears the token, but every failure still yields a result.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
