/*
 * Urges an order through urgeOrder, sending shop_id and order_id as a map body. On any failure it
 * prints the stack trace, invalidates the token on a 401 and returns an error BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun orderUrgeRequest(
    shopId: String,
    orderId: String,
    orderRepository: OrderRepository
): BaseModel<Any> {

    return try {
        // This calls urgeOrder, not the delivery endpoint that orderUrgeOnlineRequest uses.
        orderRepository.orderApi.urgeOrder(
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
