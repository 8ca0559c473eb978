/*
 * Fetches one table's detail by order ID and shop ID. These go to the table API as two separate
 * arguments rather than as a map.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table detail.
 */
suspend fun TableRepository.getTableDetail(orderId: String, shopId: String): BaseModel<PhoneTableDetailModel> {
    return try {
        this.getTableApi().getTableDetail(orderId, shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 Unauthorized reply invalidates the token in TokenManager before the error response
        // is built and returned.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
