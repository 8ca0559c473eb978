/*
 * Forwards the caller's params map unchanged to changeScheduleApi.printGalneZa and returns its
 * untyped BaseModel. Any failure is printed and turned into a BaseModel by ApiException; an HTTP
 * 401 also calls TokenManager.invalidateToken first.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

suspend fun ChangeScheduleRepository.evlaTraGalneZa(params: Map<String, Any?>): BaseModel<Any> {
    return try {
        changeScheduleApi.printGalneZa(params)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
