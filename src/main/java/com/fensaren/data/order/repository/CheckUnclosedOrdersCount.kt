package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Never throws: any failure is returned as an error BaseModel, and an HTTP 401 also invalidates
 * the shared token.
 */
suspend fun getCheckUnclosedOrdersCount(
    repository: OrderRepository,
    shopId: String
): BaseModel<UnclosedOrdersModel> {
    return try {
        repository.orderApi.checkUnclosedOrders(shopId = shopId, isHome = true)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
