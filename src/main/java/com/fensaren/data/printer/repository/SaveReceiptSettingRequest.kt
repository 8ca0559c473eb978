/*
 * Sends updated receipt template settings to the printer API; the payload type is Any, so callers
 * learn success or failure but get no typed data back.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class SaveReceiptSettingRequest(
    val repository: PrinterRepository,
    val params: Map<String, Any?>
){
    suspend operator fun invoke() : com.fensaren.module_common.request.base.BaseModel<Any> {
        return try {
            repository.printerApi.updateReceiptTemplateSetting(params)
        }catch (e: Throwable) {
            e.printStackTrace()
            // Unauthorized response: the current token is no longer valid
            if (e is HttpException && e.code() == 401) {
                // Only a 401 reaches this line; network errors and other HTTP codes leave the
                // token in place.
                TokenManager.invalidateToken()
            }
            return com.fensaren.project_common.net.ApiException.from(e).toResponse()
        }
    }
}
