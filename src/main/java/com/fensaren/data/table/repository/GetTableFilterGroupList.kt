package com.fensaren.data.table.repository

import app.network2.TokenState
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table filter group list.
 */
suspend fun TableRepository.getTableFilterGroupList(shopId: String): BaseModel<TableFilterGroupListModel> {
    return try {
        // The shop id is sent as a single-entry map under the key "shopId", not as a bare string
        // argument.
        val result = this.getTableApi().getTableFilterGroupList(
            mapOf(
                "shopId" to shopId,
            )
        )
        result
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
