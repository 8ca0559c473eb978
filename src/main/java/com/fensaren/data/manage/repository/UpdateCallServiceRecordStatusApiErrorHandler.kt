/*
 * Submits a status update for a call record with the caller's params map and returns a
 * BaseModel<Any>, substituting an ApiException-derived response when the request throws.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun updateCallServiceRecordStatusApiErrorHandler(repository: CalculatorHelper, params: Map<String,Any>): BaseModel<Any> {
    return try {
        CalculatorHelper.getFenveTixApi(repository).updateCallRecord(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        // This is the catch branch's value of the try expression, so success and failure share one
        // return path.
        ApiException.from(e).toResponse()
    }
}
