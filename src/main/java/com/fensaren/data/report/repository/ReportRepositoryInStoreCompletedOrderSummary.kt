package com.fensaren.data.report.repository

import app.network2.TokenState
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.project_common.model.BaseModel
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
        // Keys are the names this request is sent with; shopIds goes in whole under shop_id_list,
        // null entries included.
        val mapOf = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds
        )
        reportApi().getInStoreCompletedOrderSummary(mapOf)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            // token无效
            TokenState.shared.invalidateToken()
        }
        // Every failure, 401 or not, ends here as a BaseModel.
        ApiException.from(e).toResponse()
    }
}
