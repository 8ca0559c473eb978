/*
 * Sends a batch-handle request for call records and converts any thrown failure into a BaseModel,
 * so callers read one result type instead of catching exceptions.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun batchHandleCallServiceRecordApiErrorHandler(repository: CalculatorHelper, params: Map<String,Any>): BaseModel<Any> {
    return try {
        CalculatorHelper.getFenveTixApi(repository).batchHandleCallRecords(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // An HTTP 401 also invalidates the token before the failure is converted.
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
