/*
 * Uploads the local printer log data given in params, following the same flow of try, log, check
 * for 401 and convert as the other printer requests.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class UploadLocalPrinterLogRequest(
    val repository: PrinterRepository,
    val params: Map<String, Any?>
){
    suspend operator fun invoke() : com.fensaren.module_common.request.base.BaseModel<Any> {
        return try {
            repository.printerApi.uploadLocalPrintLog(params)
        }catch (e: Throwable) {
            // The stack trace is printed for every caught failure before it is classified, so 401
            // responses are logged too.
            e.printStackTrace()
            // Unauthorized response: the current token is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            return com.fensaren.project_common.net.ApiException.from(e).toResponse()
        }
    }
}
