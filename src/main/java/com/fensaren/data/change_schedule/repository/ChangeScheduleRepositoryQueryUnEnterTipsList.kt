/*
 * Loads the un-entered tips list on the IO dispatcher and returns its BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * The catch branch logs the throwable. If it is an HTTP 401, the token is invalidated. Either way,
 * ApiException turns the throwable into a response of this same type.
 */
suspend fun ChangeScheduleRepository.queryUnEnterTipsList(params: Map<String, Any>): BaseModel<UnEnterTipsModel> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().listUnEnterTips(params)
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
