/*
 * Loads a parent order's detail from one of two endpoints. Either endpoint's result and any caught
 * error come back as the same BaseModel<OrderDetailModel> type.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getParentOrderDetail(
    repository: OrderRepository,
    orderId: String,
    shopId: String,
    isTableOrder: Boolean
): BaseModel<OrderDetailModel> {
    return try {
        // true calls getTableOrderDetail and false calls getPosOrderDetail. Both must return
        // BaseModel<OrderDetailModel> for the if expression to serve as the result.
        if (isTableOrder) {
            repository.orderApi.getTableOrderDetail(orderId = orderId, shopId = shopId)
        } else {
            repository.orderApi.getPosOrderDetail(orderId = orderId, shopId = shopId)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
