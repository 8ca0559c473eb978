package com.fensaren.data.printer.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Any error thrown by the API call, HTTP or not, is turned into a response here instead of
 * reaching the caller.
 */
internal suspend fun PrinterRepository.uploadLocalPrinterSettingCall(params: Map<String, Any>): BaseModel<Any> {
    return try {
        printerApi.uploadLocalPrinterInfo(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
