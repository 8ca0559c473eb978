/*
 * Cancels an order by putting the shop, order, reason and PIN into the request map for the order
 * API. Any thrown error is logged, a 401 invalidates the token, and ApiException turns the error
 * into the returned BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.orderCancel(
    shopId: String,
    orderId: String,
    reasonEnum: String,
    reasonMessage: String,
    pinCode: String
): BaseModel<OrderCancelResultModel> {
    return try {
        // The PIN is sent under the granter_pin_code key, not under a key named after the
        // parameter.
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "reason_enum" to reasonEnum,
            "reason_message" to reasonMessage,
            "granter_pin_code" to pinCode
        )
        getOrderApi().cancelOrder(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
