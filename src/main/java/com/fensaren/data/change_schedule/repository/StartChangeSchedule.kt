/*
 * Opens a shift by passing params to startShift and returns a BaseModel of StartShiftResultModel;
 * any Throwable, HTTP or not, comes back as an error BaseModel.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 开班
 */
suspend fun ChangeScheduleRepository.startChangeSchedule(params: Map<String, Any>):
        BaseModel<StartShiftResultModel> {
    return try {
        getChangeScheduleApi().startShift(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only status 401 clears the token; other HTTP codes and non-HTTP failures go straight to
        // ApiException.from.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
