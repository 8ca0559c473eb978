package com.fensaren.data.printer.repository

import app.network2.TokenState
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.cloudPrinterQueryCall(params: Map<String, Any>): BaseModel<CloudPrinterModel> {
    return try {
        printerApi.listCloudPrinters(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 is the only case that invalidates the shared token, and it does so before the
        // response is built.
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
