/*
 * Loads a checkout order's detail by order and shop id. Every thrown error is turned into a
 * BaseModel instead of escaping to the caller.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCheckoutOrderDetail(
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<CheckoutOrderDetailModel> {
    return try {
        repository.orderApi.getCheckoutOrderDetail(orderId = orderId, shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 invalidates the token. Other HTTP codes, network errors and parse
        // errors go straight to the ApiException conversion.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
