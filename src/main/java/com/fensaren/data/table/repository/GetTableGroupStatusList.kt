/*
 * Loads table group statuses for one shop. Unlike the filter group lookup, shopId is wrapped in a
 * single-entry map under the key shop_id before the call.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table group status list.
 */
suspend fun TableRepository.getTableGroupStatusList(shopId: String): BaseModel<TableGroupStatusListModel> {
    return try {
        this.getTableApi().getTableGroupStatusList(mapOf("shop_id" to shopId))
    } catch (e: Throwable) {
        // Any throwable is printed and converted into an error BaseModel. A 401 reply first
        // invalidates the token.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
