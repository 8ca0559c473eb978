package com.fensaren.data.table.repository

import app.network2.TokenState
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Get table detail.
 */
suspend fun TableRepository.getTableDetail(orderId: String, shopId: String): BaseModel<PhoneTableDetailModel> {
    return try {
        // orderId comes before shopId in both this function and the API call; swapping them would
        // still compile, since both are Strings.
        val result = this.getTableApi().getTableDetail(orderId, shopId)
        result
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
