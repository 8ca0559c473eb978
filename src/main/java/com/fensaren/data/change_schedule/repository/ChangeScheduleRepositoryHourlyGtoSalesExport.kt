/*
 * Asks the server for an hourly sales export on the IO dispatcher and hands back the raw
 * BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.hourlyGtoSalesExport(params: Map<String, Any>): BaseModel<Any> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().exportHourlyGtoSales(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // 401: the session is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // Errors come back as a value, like the result. A failed export shows up here as a
            // response built by ApiException, not as an exception.
            ApiException.from(e).toResponse()
        }
    }
}
