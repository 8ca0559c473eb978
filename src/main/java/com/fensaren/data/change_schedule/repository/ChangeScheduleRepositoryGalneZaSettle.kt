/*
 * Calls the shift settle endpoint on the IO dispatcher and returns its BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.GalneZaSuccessModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * Every throwable from the call is logged and becomes an error BaseModel of the same type. For an
 * HttpException with code 401, the token is invalidated first.
 */
suspend fun ChangeScheduleRepository.galneZaSettle(params: Map<String, Any>): BaseModel<GalneZaSuccessModel> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().settleShift(params)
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
