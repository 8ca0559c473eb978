/*
 * Gets the count of orders still being processed for a shop. Errors are caught and turned into a
 * BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getOrderProcessingCount(
    repository: OrderRepository,
    shopId: String
): BaseModel<OngoingOrderCountModel> {
    return try {
        // The shop id goes in a map keyed "shop_id", so shopId "12" is sent as {shop_id=12}.
        repository.orderApi.getProcessingOrderCount(mapOf("shop_id" to shopId))
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
