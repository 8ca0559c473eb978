/*
 * Loads the detail of one call record by its id, returning the API's BaseModel on success and one
 * built by ApiException.from(e).toResponse() on any Throwable.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.manage.model.CallServiceDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCallServiceRecordDetailApiErrorHandler(repository: CalculatorHelper, recordId: String): BaseModel<CallServiceDetailModel> {
    return try {
        CalculatorHelper.getFenveTixApi(repository).getCallRecordDetail(recordId)
    } catch (e: Throwable) {
        // Prints the trace to standard error, since the exception itself is not rethrown.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
