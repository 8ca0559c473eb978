/*
 * Updates a business-data upload record on the server. The params map goes to the API unchanged,
 * and the untyped BaseModel<Any> carries either the server reply or the converted error from the
 * catch block.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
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
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
