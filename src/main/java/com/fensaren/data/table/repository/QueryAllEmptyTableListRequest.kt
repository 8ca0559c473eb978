/*
 * Fetches the list of free tables for the given params; errors are logged, a 401 also invalidates
 * the token, and the failure is converted into a BaseModel of the same type.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * 查询所有空闲桌请求 UseCase
 */
class QueryAllEmptyTableListRequest(
    private val repository: TableRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<EmptyTableListModel> {
        return try {
            TableRepository.getTableApi(repository).queryAllEmptyTableList(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // toResponse has to yield BaseModel<EmptyTableListModel> here to match the return type
            // of invoke.
            ApiException.from(e).toResponse()
        }
    }
}
