/*
 * Fetches the attendance server time through changeScheduleApi.getServerTime and returns its
 * BaseModel. Any Throwable from the call is printed and converted into a BaseModel by
 * ApiException, so callers check the result rather than catching.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 * Retrieves attendance server time
 */
suspend fun ChangeScheduleRepository.getAttendanceServerTime(): BaseModel<AttendanceTimeModel> {
    return try {
        changeScheduleApi.getServerTime()
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    TokenManager.invalidateToken()
                }
                // The token is invalidated before conversion, and the error result is built the
                // same way as in the non-HTTP branch.
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
