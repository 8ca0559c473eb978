/*
 * Lists call records matching the caller's params map, and turns any exception into a
 * CallServiceListModel-typed BaseModel instead of letting it reach the coroutine caller.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCallServiceRecordUnhandledListApiErrorHandler(repository: CalculatorHelper, params: Map<String,Any>): BaseModel<CallServiceListModel> {
    return try {
        // The params map is passed through unchanged from the caller.
        CalculatorHelper.getFenveTixApi(repository).listCallRecords(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
