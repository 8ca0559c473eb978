package com.fensaren.data.order.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.TokenState
import retrofit2.HttpException

/**
 * Errors are caught and returned as a BaseModel response. An HTTP 401 first invalidates the shared
 * token.
 */
internal suspend fun orderUrgeRequest(
    shopId: String,
    orderId: String,
    orderRepository: OrderRepository
): BaseModel<Any?> {

    return try {
        orderRepository.orderApi.urgeOrder(
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
            )
        )
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }

}
