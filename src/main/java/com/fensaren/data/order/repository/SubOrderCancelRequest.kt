/*
 * Cancels one merchant sub-order by its id through cancelMerchantSubOrder. It returns the server's
 * BaseModel, or an error BaseModel built from the caught throwable.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun subOrderCancelRequest(
    subOrderId: String,
    orderRepository: OrderRepository
): BaseModel<Any> {
    return try {

        // Only sub_order_id is sent, with no shop id, unlike the other order requests alongside
        // it.
        orderRepository.orderApi.cancelMerchantSubOrder(
            mapOf(
                "sub_order_id" to subOrderId,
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
