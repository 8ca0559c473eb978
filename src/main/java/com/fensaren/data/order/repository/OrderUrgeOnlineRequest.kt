/*
 * Urges a delivery order through urgeDeliveryOrder, sending shop_id and order_id as a map body.
 * Errors come back as an error BaseModel, and a 401 also invalidates the token.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun orderUrgeOnlineRequest(
    shopId: String,
    orderId: String,
    orderRepository: OrderRepository
): BaseModel<Any> {

    return try {
        // The body matches orderUrgeRequest; only the endpoint differs.
        orderRepository.orderApi.urgeDeliveryOrder(
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
            )
        )

    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }

}
