/*
 * Closes a table by passing the caller's params to the API's closeTable call; invoke must run in a
 * coroutine and reports failure through the returned BaseModel, not by throwing.
 */
package com.fensaren.data.table.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

class CloseTableRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            TableRepository.getTableApi(repository).closeTable(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
