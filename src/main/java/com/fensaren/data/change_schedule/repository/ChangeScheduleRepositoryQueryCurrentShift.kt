/*
 * Queries the ongoing shift on the IO dispatcher and returns the BaseModel of ShiftInfoModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * Any throwable becomes an error BaseModel. An HttpException with code 401 also makes TokenManager
 * invalidate the token before the error response is built.
 */
suspend fun ChangeScheduleRepository.queryCurrentShift(params: Map<String, Any>): BaseModel<ShiftInfoModel> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().queryOngoingShift(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // 401: the session is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
