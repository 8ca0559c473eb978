/*
 * Requests the whole table list in one unpaged call, forwarding params unchanged to the table API.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.TableListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table list no paging.
 */
suspend fun TableRepository.getTableListNoPaging(params: Map<String, Any>): BaseModel<TableListModel> {
    return try {
        this.getTableApi().getTableListNoPaging(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HttpException with code 401 clears the token. All other throwables go straight
        // to ApiException's response.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
