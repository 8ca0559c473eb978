/*
 * Asks orderApi to confirm several sub-orders of one order in a single call, and returns a
 * BaseModel even on failure because errors are converted, not rethrown.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 批量确认子订单 */
suspend fun OrderRepository.subOrderConfirmAll(shopId: String, orderId: String, subOrderList: List<*>): BaseModel<Any> = coroutineScope {
    try {
        // This is the same key set as the batch cancel, so both batch calls take identical
        // arguments.
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "sub_order_ids" to subOrderList
        )
        orderApi.batchConfirmSubOrders(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only an HTTP 401 clears the stored token; other failures leave it in place.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
