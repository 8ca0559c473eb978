/*
 * Submits entered tip amounts through updateEnterTips; on any exception it prints the trace,
 * clears the token for HTTP 401 and returns the converted error as BaseModel<Any>.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 更新录入的小费
 */
suspend fun ChangeScheduleRepository.updateEnterTips(params: Map<String, Any>):
        BaseModel<Any> {
    return try {
        getChangeScheduleApi().updateEnterTips(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
