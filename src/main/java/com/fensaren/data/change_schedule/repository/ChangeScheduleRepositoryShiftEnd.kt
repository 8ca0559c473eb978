/*
 * Sends the end-shift request on the IO dispatcher and returns the untyped BaseModel of Any.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * Any throwable is logged and returned as an error response. For an HTTP 401, TokenManager
 * invalidates the token before that response is built.
 */
suspend fun ChangeScheduleRepository.shiftEnd(params: Map<String, Any>): BaseModel<Any> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().endShift(params)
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
