/*
 * Reports a DeJaVoo transaction settlement through updateIposPaysSpin and returns a BaseModel of
 * SettlementListModel. Failures are printed, a 401 invalidates the token, and the error comes back
 * as a typed response.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 上报DeJaVoo交易结算
 */
suspend fun ChangeScheduleRepository.updateDeJaVooTransactionSettle(params: Map<String, Any>):
        BaseModel<SettlementListModel> {
    return try {
        // The params map is passed on as given; no keys are checked here.
        getChangeScheduleApi().updateIposPaysSpin(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
