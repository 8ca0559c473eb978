package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 获取子订单明细
 *
 * @param subOrderId 子订单唯一id
 * @param shopId 店铺ID
 */
suspend fun OrderRepository.getSubOrderDetailSafe(subOrderId: String, shopId: String): BaseModel<PhoneSubOrderDetailModel> {
    return try {
        orderApi.getPhoneSubOrderDetail(subOrderId, shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Status codes other than 401, and failures with no HTTP response, skip invalidation and
        // go straight to ApiException.
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
