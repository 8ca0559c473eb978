/*
 * Reports local print task status to the server and returns the reply as a BaseModel of a
 * string-keyed map, or an error BaseModel when the call throws.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class SyncPrintTaskStatusRequest(
    val repository: PrinterRepository,
    val params: Map<String, Any?>
){
    /**
     * As an operator invoke, an instance is called like a function, for example
     * SyncPrintTaskStatusRequest(repo, params)(), from inside a coroutine.
     */
    suspend operator fun invoke() : com.fensaren.module_common.request.base.BaseModel<Map<String,Any>> {
        return try {
            repository.printerApi.updateLocalPrintTask(params)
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
