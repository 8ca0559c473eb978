/*
 * Creates an order by sending one params map to either the bar tab API or the POS order API,
 * chosen by whether a bar tab id is present. Any failure is turned into an error BaseModel instead
 * of propagating.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun orderCreateRequest(
    barTabId: String?,
    params: Map<String, Any>,
    orderRepository: OrderRepository
): BaseModel<OrderCreateResultModel> {
    return try {
        // Orders on an open bar tab go through the bar tab API
        if (!barTabId.isNullOrBlank()) {
            orderRepository.barTabApi.createBarTabOrder(params)
        } else {
            // A null, empty or whitespace-only barTabId, such as " ", falls through to
            // createPosOrder with the same params.
            orderRepository.orderApi.createPosOrder(params)
        }
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        // A 401 has already cleared the token by this point, and the error is returned as a result
        // rather than thrown.
        ApiException.fromThrowable(throwable).toResponse()
    }

}
