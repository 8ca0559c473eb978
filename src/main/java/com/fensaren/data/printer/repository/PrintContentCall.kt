/*
 * Fetches print content for the given params. The payload map allows null values, and any thrown
 * error is returned as a BaseModel built by ApiException.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.printContentCall(params: Map<String, Any>): BaseModel<Map<String, Any?>> {
    return try {
        printerApi.queryPrintContent(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 response also invalidates the token.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
