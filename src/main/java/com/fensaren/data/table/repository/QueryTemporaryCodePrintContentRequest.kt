/*
 * Loads the print content for a temporary code with the caller's params; the data type stays Any,
 * so callers must know its shape, and errors come back as a BaseModel rather than being thrown.
 */
package com.fensaren.data.table.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class QueryTemporaryCodePrintContentRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            TableRepository.getTableApi(repository).queryTemporaryCodePrintContent(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
