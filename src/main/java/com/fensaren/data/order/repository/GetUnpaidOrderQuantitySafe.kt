/*
 * Counts a shop's unpaid sub-orders by querying orderApi.getSubOrderQuantity with a filter map;
 * errors come back as a BaseModel rather than thrown.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 获取未付款订单数量
 *
 * @param shopId 店铺ID
 */
suspend fun OrderRepository.getUnpaidOrderQuantitySafe(shopId: String): BaseModel<SubOrderQuantityModel> {
    return try {
        // The status is fixed to UNPAID, so only shop_id varies between calls; for example, shopId
        // "12" sends {shop_id=12, status=UNPAID}.
        val queryParams = mapOf(
            "shop_id" to shopId,
            "status" to "UNPAID"
        )
        orderApi.getSubOrderQuantity(queryParams)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
