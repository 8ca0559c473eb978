/*
 * Loads a parent order's detail via orderApi.getPosParentOrderDetail, passing orderId before
 * shopId; failures come back as an error BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 获取父订单明细
 *
 * @param orderId 父订单唯一id
 * @param shopId 商店id
 */
suspend fun OrderRepository.getParentOrderDetailSafe(orderId: String, shopId: String): BaseModel<PhoneParentOrderDetailModel> {
    return try {
        orderApi.getPosParentOrderDetail(orderId, shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 status invalidates the token; the error response is still returned afterwards.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
