/*
 * Asks orderApi to cancel several sub-orders of one order in a single call, and returns a
 * BaseModel even on failure by turning the caught error into a response instead of rethrowing it.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 批量取消子订单 */
suspend fun OrderRepository.subOrderCancelAll(shopId: String, orderId: String, subOrderList: List<*>): BaseModel<Any> = coroutineScope {
    try {
        // The sub-order list is sent untyped and unchanged under the key the batch endpoint reads.
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "sub_order_ids" to subOrderList
        )
        orderApi.batchCancelSubOrders(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only an HTTP 401 clears the stored token; network or parse errors keep it.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
