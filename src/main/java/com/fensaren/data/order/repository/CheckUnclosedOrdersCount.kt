/*
 * Asks the order API whether the shop has unclosed orders. Failures are caught, a 401 invalidates
 * the token, and the error is wrapped as a BaseModel<UnclosedOrdersModel>.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCheckUnclosedOrdersCount(
    repository: OrderRepository,
    shopId: String
): BaseModel<UnclosedOrdersModel> {
    return try {
        // needQuantity is always true here, so every caller of this function asks for the count as
        // well.
        repository.orderApi.checkUnclosedOrders(shopId = shopId, needQuantity = true)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
