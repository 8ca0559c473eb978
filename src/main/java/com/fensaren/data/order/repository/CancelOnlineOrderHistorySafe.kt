/*
 * Cancels an order through orderApi.cancelDeliveryOrder and turns any failure into a BaseModel
 * rather than letting it propagate.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 取消在线历史订单
 *
 * @param shopId 商店id
 * @param orderId 订单id
 */
suspend fun OrderRepository.cancelOnlineOrderHistorySafe(shopId: String,orderId: String): BaseModel<Any> {
    return try {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId
        )
        orderApi.cancelDeliveryOrder(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 clears the token; other errors, including non-HTTP ones, go straight to
        // ApiException.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
