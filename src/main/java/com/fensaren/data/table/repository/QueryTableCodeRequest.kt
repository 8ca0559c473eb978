/*
 * Queries a table code with the caller's params; each invoke makes one API call, and because every
 * Throwable is caught, a network, HTTP or parsing error reaches the caller only as the returned
 * BaseModel.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * 查询桌台码请求 UseCase
 */
class QueryTableCodeRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<TableCodeModel> {
        return try {
            TableRepository.getTableApi(repository).queryTableCode(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
