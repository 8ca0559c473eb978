/*
 * Uploads local printer settings from params to the server and returns the BaseModel result, or an
 * error BaseModel made from whatever was thrown.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.uploadLocalPrinterSettingCall(params: Map<String, Any>): BaseModel<Any> {
    return try {
        printerApi.uploadLocalPrinterInfo(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 invalidates the token first.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
