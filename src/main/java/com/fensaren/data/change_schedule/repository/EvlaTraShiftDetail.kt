/*
 * Passes params as given to changeScheduleApi.printShift and returns the resulting BaseModel<Any>.
 * Thrown errors are printed and mapped through ApiException into the same result type.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

suspend fun ChangeScheduleRepository.evlaTraShiftDetail(params: Map<String, Any?>): BaseModel<Any> {
    return try {
        changeScheduleApi.printShift(params)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    // A 401 also triggers TokenManager.invalidateToken before mapping.
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
