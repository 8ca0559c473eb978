/*
 * Sends either a clock-in or a clock-out request on the IO dispatcher and returns the server's
 * BaseModel. If the call throws, the error is logged, a 401 also invalidates the token, and the
 * caller gets a BaseModel built from the error instead of an exception.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.attendancePunchInOrOut(
    isClockIn: Boolean,
    params: Map<String, Any>
): BaseModel<AttendanceResultModel> {
    return withContext(Dispatchers.IO) {
        try {
            // isClockIn alone chooses the endpoint; both calls take the same params map and give
            // the same result type.
            if (isClockIn) {
                getChangeScheduleApi().punchIn(params)
            } else {
                getChangeScheduleApi().punchOut(params)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // 401: the session is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // The try/catch value becomes the return value, so the error response has to have the
            // same BaseModel type as a successful one.
            ApiException.from(e).toResponse()
        }
    }
}
