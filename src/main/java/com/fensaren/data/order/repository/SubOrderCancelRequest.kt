package com.fensaren.data.order.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.TokenState
import retrofit2.HttpException

/**
 * Only sub_order_id is sent. Errors come back as a BaseModel response, and an HTTP 401 first
 * invalidates the shared token.
 */
internal suspend fun subOrderCancelRequest(
    subOrderId: String,
    orderRepository: OrderRepository
): BaseModel<Any> {
    return try {

        orderRepository.orderApi.cancelMerchantSubOrder(
            mapOf(
                "sub_order_id" to subOrderId,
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
