/*
 * Queries delivery print content with the given params and returns the API's BaseModel map, or an
 * error BaseModel if anything is thrown.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.deliveryPrintContentCall(params: Map<String, Any>): BaseModel<Map<String, Any>> {
    return try {
        printerApi.queryDeliveryPrintContent(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // This is built after the 401 check, so an unauthorized call has already cleared the
        // token.
        ApiException.from(e).toResponse()
    }
}
