package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Failures are returned, not thrown, like the other order calls; a 401 also invalidates the shared
 * token.
 */
suspend fun getNewSubOrderDetail(
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<SubOrderModel> {
    return try {
        repository.orderApi.getSubOrderDetail(orderId = orderId, shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
