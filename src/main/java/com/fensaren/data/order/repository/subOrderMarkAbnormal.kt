/*
 * Flags one sub-order as abnormal through orderApi, and returns a BaseModel in every case by
 * turning any caught error into a response.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 子订单标记异常 */
suspend fun OrderRepository.subOrderMarkAbnormal(subOrderId: String): BaseModel<Any> = coroutineScope {
    try {
        // Only the sub-order id is sent; unlike the confirm call, no shop id goes with it.
        val params = mapOf(
            "sub_order_id" to subOrderId
        )
        orderApi.markSubOrderAbnormal(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 invalidates the token before the failure is returned.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
