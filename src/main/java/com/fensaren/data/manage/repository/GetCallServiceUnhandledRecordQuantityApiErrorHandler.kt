/*
 * Calls the same listCallRecords endpoint, with the same return type, as
 * getCallServiceRecordUnhandledListApiErrorHandler, so any difference between the two results
 * comes only from the params map the caller builds.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCallServiceUnhandledRecordQuantityApiErrorHandler(repository: CalculatorHelper, params: Map<String,Any>): BaseModel<CallServiceListModel> {
    return try {
        CalculatorHelper.getFenveTixApi(repository).listCallRecords(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 invalidates the token before the error response is built, even though the caller
        // only sees a BaseModel.
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
