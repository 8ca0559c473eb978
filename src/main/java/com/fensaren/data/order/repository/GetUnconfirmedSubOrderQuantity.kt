/*
 * Forwards caller-built parameters to the order API's merchant sub-order count and returns the
 * SubOrderQuantityModel response. Any thrown error is logged and converted through ApiException
 * into a BaseModel instead.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.getUnconfirmedSubOrderQuantity(params: Map<String, Any>): BaseModel<SubOrderQuantityModel> {
    return try {
        getOrderApi().countMerchantSubOrders(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        // Invalidates the token on a 401 before converting the error.
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
