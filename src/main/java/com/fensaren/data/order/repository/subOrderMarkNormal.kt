/*
 * Clears the abnormal flag on one sub-order through orderApi, and returns a BaseModel in every
 * case because errors become responses instead of exceptions.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 子订单标记正常 */
suspend fun OrderRepository.subOrderMarkNormal(subOrderId: String): BaseModel<Any> = coroutineScope {
    try {
        // Only the sub-order id is sent, matching the abnormal-marking call.
        val params = mapOf(
            "sub_order_id" to subOrderId
        )
        orderApi.markSubOrderNormal(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 invalidates the token before the failure is returned.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
