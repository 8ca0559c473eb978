package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.TokenState
import retrofit2.HttpException

/**
 * 请求统计台态数量请求 UseCase
 *
 * 参数: shopId
 */
class QueryTableStatusCountRequest(
    private val repository: TableRepository,
    private val shopId: String
) {
    suspend operator fun invoke(): BaseModel<TableStatusListModel> {
        return try {
            // Takes shopId directly instead of a params map, unlike the other table requests; an
            // empty shopId is passed through unchecked.
            TableRepository.getTableApi(repository).queryTableStatusCount(shopId)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenState.shared.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
