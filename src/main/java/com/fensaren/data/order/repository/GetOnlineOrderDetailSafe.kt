/*
 * Fetches one online order's detail by id; any Throwable from the call is logged and converted
 * into an error BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 根据订单ID获取在线订单详情
 *
 * @param orderId 订单id
 */
suspend fun OrderRepository.getOnlineOrderDetailSafe(orderId: String): BaseModel<OnlineOrderDetailModel> {
    return try {
        orderApi.getOnlineOrderDetail(orderId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // ApiException.from maps the caught error to a response of the BaseModel type the caller
        // expects.
        ApiException.from(e).toResponse()
    }
}
