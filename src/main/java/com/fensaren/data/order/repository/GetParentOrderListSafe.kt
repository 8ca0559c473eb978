package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.OrderModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 *      查询父订单列表
 *
 *      queryParams 查询参数
 */
suspend fun OrderRepository.getParentOrderListSafe(queryParams: Map<String, Any?>): BaseModel<OrderModel> {
    return try {
        // Null values are left out, as the API's body maps take no nulls; an empty map is sent
        // as it is.
        orderApi.queryParentOrders(buildMap { queryParams.forEach { (key, value) -> if (value != null) put(key, value) } })
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
