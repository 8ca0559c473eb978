package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.project_common.model.BaseModel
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
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
