/*
 * Requests the completed in-store order summary for a time range and a list of shops. Any thrown
 * error is caught and turned into an error BaseModel, so callers always get a result.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 获取到店已完成订单汇总数据
 * Parameters: startTime,endTime,shopIds
 *
 */
suspend fun ReportRepository.inStoreCompletedOrderSummary(
    startTime: Long,
    endTime: Long,
    shopIds: List<Long?>
): BaseModel<InStoreCompletedOrderSummary> {
    return try {
        // Keys follow the server's snake_case names.
        val mapOf = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds
        )
        reportApi().getInStoreCompletedOrderSummary(mapOf)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only HTTP 401 also clears the stored token.
        if (e is HttpException && e.code() == 401) {
            // token无效
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
