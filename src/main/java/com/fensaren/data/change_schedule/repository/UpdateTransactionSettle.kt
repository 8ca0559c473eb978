/*
 * Reports a transaction settlement with the caller's params and returns BaseModel<Any>; the value
 * of the try expression is either the API reply or the response built from ApiException.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 上报交易结算
 */
suspend fun ChangeScheduleRepository.updateTransactionSettle(params: Map<String, Any>):
        BaseModel<Any> {
    return try {
        getChangeScheduleApi().updateTransactionSettle(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
