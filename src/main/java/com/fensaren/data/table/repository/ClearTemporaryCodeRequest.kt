package com.fensaren.data.table.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.TokenState
import retrofit2.HttpException

class ClearTemporaryCodeRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    /**
     * Result data is typed Any and not read here; a 401 also invalidates the shared token before
     * the error response returns.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            TableRepository.getTableApi(repository).clearTemporaryCode(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenState.shared.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
