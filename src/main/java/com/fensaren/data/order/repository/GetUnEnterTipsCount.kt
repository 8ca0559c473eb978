/*
 * Builds a query for one shop and time window, sends it to the order API's tips count and returns
 * the UnclosedCountModel result. Any thrown error is logged and converted into a BaseModel, so
 * callers check the response instead of catching.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.getUnEnterTipsCount(
    shopId: String,
    startTime: Long,
    endTime: Long
): BaseModel<UnclosedCountModel> {
    return try {
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
        )
        getOrderApi().getUnEnterTipsCount(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        // A 401 also invalidates the stored token before the error is converted.
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
