/*
 * Fetches the layout's non-table item list by passing params unchanged to the table API, and
 * returns a NonTableListModel response.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get layout non-table item list.
 */
suspend fun TableRepository.getLayoutNonTableItemList(params: Map<String, Any>): BaseModel<NonTableListModel> {
    return try {
        this.getTableApi().getLayoutNonTableItemList(params)
    } catch (e: Throwable) {
        // Any throwable, HTTP or not, is printed and then mapped through ApiException.from into
        // the BaseModel this function returns.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
