/*
 * Loads a sub-order's detail for a shop via orderApi.getPhoneSubOrderDetail, catching every
 * Throwable and returning it as an error BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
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
        // The stack trace is printed before the 401 check, so every failure is logged whatever its
        // type.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
