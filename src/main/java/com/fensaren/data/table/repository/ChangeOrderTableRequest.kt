/*
 * Sends the change-table request with the caller's params through the API obtained from the
 * repository, and turns any thrown error into a returned BaseModel, so callers never need their
 * own try block.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * 换台请求 UseCase
 */
class ChangeOrderTableRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<ChangeTableResultModel> {
        return try {
            TableRepository.getTableApi(repository).changeOrderTableRequest(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // A 401 response clears the stored token before the error model is built.
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
