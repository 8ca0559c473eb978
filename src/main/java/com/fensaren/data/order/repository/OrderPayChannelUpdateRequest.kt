/*
 * Asks the server to switch a checkout record from its original pay channel to a new one. It sends
 * all four values as a snake_case map and reports failures as an error BaseModel instead of
 * throwing.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun orderPayChannelUpdateRequest(
    newPayChannel: String,
    checkoutRecordId: String,
    originPayChannel: String,
    shopId: String,
    orderRepository: OrderRepository
): BaseModel<Any> {
    return try {
        // Both the original and the new channel are sent, so the request names the channel being
        // replaced as well as its replacement.
        val params = mapOf(
            "new_pay_channel" to newPayChannel,
            "checkout_record_id" to checkoutRecordId,
            "origin_pay_channel" to originPayChannel,
            "shop_id" to shopId,
        )
        orderRepository.orderApi.updatePayChannel(params)

    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }

}
