package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import app.network2.TokenState
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCallServiceUnhandledRecordQuantityApiErrorHandler1(repository: CalculatorHelper, params: Map<String,Any>): BaseModel<CallServiceListModel> {
    return try {
        // This is the same listCallRecords call as the unhandled-list handler, so only params
        // decide what comes back.
        CalculatorHelper.getFenveTixApi(repository).listCallRecords(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) { TokenState.shared.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
