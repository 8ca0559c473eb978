package com.fensaren.data.change_schedule.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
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
        // On 401 the shared token is invalidated, yet the call still returns the converted error
        // rather than retrying or throwing.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
