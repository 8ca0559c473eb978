/*
 * Fetches local printer info through the repository's printer API and turns any thrown failure
 * into an error BaseModel, first invalidating the stored token when the failure is an HTTP 401.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class LocalPrinterSettingRequest(
    val repository: PrinterRepository,
    val params: Map<String, Any?>
){
    suspend operator fun invoke() : com.fensaren.module_common.request.base.BaseModel<LocalPrinterModel> {
        return try {
            repository.printerApi.queryLocalPrinterInfo(params)
        }catch (e: Throwable) {
            e.printStackTrace()
            // Unauthorized response: the current token is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // The error model is returned instead of rethrown, so callers read failures from the
            // result rather than catching them.
            return com.fensaren.project_common.net.ApiException.from(e).toResponse()
        }
    }
}
