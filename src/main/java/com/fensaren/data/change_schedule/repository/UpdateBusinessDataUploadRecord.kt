package com.fensaren.data.change_schedule.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 更新营业数据上报记录
 */
suspend fun ChangeScheduleRepository.updateBusinessDataUploadRecord(params: Map<String, Any>):
        BaseModel<Any> {
    return try {
        getChangeScheduleApi().updateUploadBusinessDataRecord(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        // The token check runs before conversion, so a 401 both invalidates the token and still
        // reaches the caller as a response.
        ApiException.from(throwable).toResponse()
    }
}
