/*
 * Asks orderApi whether the shop has unclosed orders, always passing false as the second argument,
 * and returns failures as a BaseModel instead of throwing.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 检查未关闭的订单
 *
 * @param shopId 商店id
 */
suspend fun OrderRepository.checkUnclosedOrdersSafe(shopId: String): BaseModel<UnclosedOrdersModel> {
    return try {
        orderApi.checkUnclosedOrders(shopId, false)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 status invalidates the token before the error response is built.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
