/*
 * Loads the filter groups for one shop by passing shopId directly to the table API, and returns a
 * TableFilterGroupListModel response.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table filter group list.
 */
suspend fun TableRepository.getTableFilterGroupList(shopId: String): BaseModel<TableFilterGroupListModel> {
    return try {
        this.getTableApi().getTableFilterGroupList(shopId)
    } catch (e: Throwable) {
        // Failures never propagate. The stack trace is printed, a 401 also invalidates the token,
        // and ApiException.from(e).toResponse() becomes the return value.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
