/*
 * Asks the server for table status counts for one shop, building the request map itself from
 * shopId; failures follow the same path of logging, token invalidation and error model as the
 * other table requests.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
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
            // Only the shop_id key is sent.
            TableRepository.getTableApi(repository).queryTableStatusCount(mapOf("shop_id" to shopId))
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
