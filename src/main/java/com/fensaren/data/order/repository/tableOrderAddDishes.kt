/*
 * Adds dishes to an existing table order by passing the caller's map straight to orderApi, and
 * returns the typed creation result or an error response built from the caught failure.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/** 桌台订单加菜 */
suspend fun OrderRepository.tableOrderAddDishes(params: Map<String, Any>): BaseModel<OrderCreateResultModel> = coroutineScope {
    try {
        // The params are not checked or reshaped here, so the caller must supply every key the
        // endpoint expects.
        orderApi.addDishesToPosOrder(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 clears the token; any other error is only logged and converted.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
