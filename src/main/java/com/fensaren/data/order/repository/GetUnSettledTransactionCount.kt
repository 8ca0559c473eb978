/*
 * Queries the order API for an unsettled-transaction count over one shop and time window. Errors
 * are not thrown to the caller: they are logged, a 401 clears the token, and ApiException turns
 * them into the returned BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.getUnSettledTransactionCount(
    shopId: String,
    startTime: Long,
    endTime: Long,
): BaseModel<UnclosedCountModel> {
    return try {
        // The keys are the same as in the tips-count query, and the start and end times are passed
        // as raw Long values.
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime
        )
        getOrderApi().getUnsettledTransactionCount(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
