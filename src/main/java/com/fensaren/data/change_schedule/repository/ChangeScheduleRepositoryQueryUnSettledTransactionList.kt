/*
 * Lists unsettled transactions on the IO dispatcher and wraps them in a BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * Failures do not propagate out of the try. They are logged, a 401 HttpException invalidates the
 * token, and ApiException builds a response of the UnSettledTransactionListModel type.
 */
suspend fun ChangeScheduleRepository.queryUnSettledTransactionList(params: Map<String, Any>): BaseModel<UnSettledTransactionListModel> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().listUnSettledTransactions(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // 401: the session is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
