/*
 * Unlike the other calls here, takes only a shopId and passes it to getFinixCloudInPerson, using
 * the same catch path that prints the trace, clears the token on 401 and returns an error
 * BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * WyndMe交易结算
 */
suspend fun ChangeScheduleRepository.updateWyndMeTransactionSettle(shopId: String):
        BaseModel<Any> {
    return try {
        getChangeScheduleApi().getFinixCloudInPerson(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
