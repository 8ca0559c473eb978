/*
 * Fetches the bills of one order for a shop through the order API. Any failure comes back as a
 * BaseModel of the same type instead of being thrown.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun getBillListByOrderIdRequest(
    orderId: String,
    shopId: String,
    orderRepository: OrderRepository
): BaseModel<BaseListModel<OrderBillModel>> {
    return try {
        orderRepository.orderApi.getOrderBills(orderId = orderId, shopId = shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 from the server invalidates the stored token before the error response is built.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        // The caller still gets an error BaseModel, so it must check the model rather than catch
        // an exception.
        ApiException.fromThrowable(throwable).toResponse()
    }

}
