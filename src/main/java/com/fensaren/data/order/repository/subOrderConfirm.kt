/*
 * Asks orderApi to confirm one sub-order of a shop, and returns a BaseModel even on failure
 * because any thrown error is caught and turned into a response.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 确认单个子订单 */
suspend fun OrderRepository.subOrderConfirm(shopId: String, subOrderId: String): BaseModel<Any> = coroutineScope {
    try {
        val params = mapOf(
            "shop_id" to shopId,
            "sub_order_id" to subOrderId
        )

        orderApi.confirmSubOrder(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 means the session was rejected, so the token is invalidated before the error
        // response is built.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
