/*
 * Fetches a sub-order's detail for an order and shop. A thrown error is logged and converted into
 * a response object.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getNewSubOrderDetail(
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<SubOrderModel> {
    return try {
        repository.orderApi.getSubOrderDetail(orderId = orderId, shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // The converted error must be a BaseModel<SubOrderModel> so that the catch branch matches
        // the function's declared return type.
        ApiException.from(e).toResponse()
    }
}
