/*
 * Requests the summary of orders currently dining in store for a time range and a list of shops.
 * Any thrown error is converted into an error BaseModel instead of being passed on.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 获取门店正在到店用餐的订单汇总数据。
 * Parameters: startTime,endTime,shopIds
 *
 */
suspend fun ReportRepository.inStoreOngoingOrderSummary(
    startTime: Long,
    endTime: Long,
    shopIds: List<Long?>
): BaseModel<InStoreOngoingSummary> {
    return try {
        // shopIds goes through unchanged, null entries included.
        val mapOf = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds
        )
        reportApi().getInStoreOngoingOrderSummary(mapOf)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 response also invalidates the token before the error result is built.
        if (e is HttpException && e.code() == 401) {
            // token无效
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
