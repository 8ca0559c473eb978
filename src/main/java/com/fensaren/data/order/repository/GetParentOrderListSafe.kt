package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.data.order.model.OrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 *      查询父订单列表
 *
 *      queryParams 查询参数
 */
suspend fun OrderRepository.getParentOrderListSafe(queryParams: Map<String, Any?>): BaseModel<OrderModel> {
    return try {
        // queryParams goes to orderApi unchanged; null values and an empty map are not filtered
        // here.
        orderApi.queryParentOrders(queryParams)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
