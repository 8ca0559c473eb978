/*
 * Refunds either a single bill or a whole order with the same params map, and turns any failure
 * into an error BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun orderRefundRequest(
    billId: String,
    params: Map<String, Any>,
    orderRepository: OrderRepository
): BaseModel<out Any> {

    return try {
        // billId only chooses the endpoint and is not added to params here. "" goes to
        // refundOrder, while any other value, even " ", goes to refundBill.
        if (billId.isNotEmpty()) {
            orderRepository.orderApi.refundBill(params)
        } else {
            orderRepository.orderApi.refundOrder(params)
        }

    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }

}
