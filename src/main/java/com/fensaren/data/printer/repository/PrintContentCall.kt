package com.fensaren.data.printer.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.printContentCall(params: Map<String, Any>): BaseModel<Map<String, Any>> {
    return try {
        printerApi.queryPrintContent(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Token invalidation runs only for HTTP 401; every other failure just becomes the mapped
        // response.
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
