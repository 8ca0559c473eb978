/*
 * Fetches the cloud printer list through printerApi and returns any thrown error as a BaseModel
 * response instead of throwing it.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.cloudPrinterQueryCall(params: Map<String, Any>): BaseModel<CloudPrinterModel> {
    return try {
        printerApi.listCloudPrinters(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 clears the token; network failures and other status codes skip this
        // step.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
