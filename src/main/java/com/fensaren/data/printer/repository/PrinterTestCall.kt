/*
 * Sends a test receipt print request with the given params and returns the BaseModel result,
 * turning any thrown error into one.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.printerTestCall(params: Map<String, Any>): BaseModel<Any> {
    return try {
        printerApi.printTestReceipt(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 invalidates the token before the error is converted.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
