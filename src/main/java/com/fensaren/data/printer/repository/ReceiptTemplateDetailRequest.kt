/*
 * Loads a receipt template's detail with the caller's params, handing back the server's BaseModel
 * on success or an error BaseModel built from the caught exception.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class ReceiptTemplateDetailRequest(
    val repository: PrinterRepository,
    val params: Map<String, Any?>
){
    /**
     * The params map goes to the API unchanged, with no keys added or checked; only an HTTP 401
     * touches the token, and other errors are just logged and converted.
     */
    suspend operator fun invoke() : com.fensaren.module_common.request.base.BaseModel<NewReceiptTemplateModel> {
        return try {
            repository.printerApi.getReceiptTemplateDetail(params)
        }catch (e: Throwable) {
            e.printStackTrace()
            // Unauthorized response: the current token is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            return com.fensaren.project_common.net.ApiException.from(e).toResponse()
        }
    }
}
