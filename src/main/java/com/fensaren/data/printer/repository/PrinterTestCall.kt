package com.fensaren.data.printer.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.printerTestCall(params: Map<String, Any>): BaseModel<Any> {
    return try {
        printerApi.printTestReceipt(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        // Failures are mapped through ApiException so callers get a BaseModel from this call
        // rather than an exception.
        ApiException.from(e).toResponse()
    }
}
