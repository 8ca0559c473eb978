/*
 * Uploads business data through the change-schedule API and returns any failure as a BaseModel
 * instead of throwing it.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 营业数据上报
 */
suspend fun ChangeScheduleRepository.businessDataUpload(params: Map<String, Any>):
        BaseModel<Any> {
    return try {
        getChangeScheduleApi().uploadBusinessData(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 means the server rejected the session, so the stored token is invalidated before
        // the error result is built.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
