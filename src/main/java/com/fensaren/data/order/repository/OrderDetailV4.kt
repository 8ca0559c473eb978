/*
 * Loads an order's V4 detail by order and shop id. Errors are logged, a 401 invalidates the token,
 * and the error comes back as a BaseModel<OrderDetailV4>.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getOrderDetailByOrderIdV4(
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<OrderDetailV4> {
    return try {
        repository.orderApi.getOrderDetailV4(orderId = orderId, shopId = shopId)
    } catch (e: Throwable) {
        // The stack trace is printed before the 401 check, so every failure is logged whatever its
        // kind.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
