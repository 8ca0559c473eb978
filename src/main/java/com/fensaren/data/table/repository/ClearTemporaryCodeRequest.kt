/*
 * Runs the clear-temporary-code call as a suspend use case: the params map goes to the API
 * unchanged, and any failure comes back as a BaseModel with untyped data instead of an exception.
 */
package com.fensaren.data.table.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class ClearTemporaryCodeRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            TableRepository.getTableApi(repository).clearTemporaryCode(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
