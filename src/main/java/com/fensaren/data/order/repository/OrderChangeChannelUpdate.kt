/*
 * Sends a checkout-method change for one checkout record and shop to the order API and returns the
 * BaseModel response. On any thrown error it invalidates the token for a 401, logs the error and
 * returns the response built by ApiException.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.orderChangeChannelUpdate(
    newPayChannel: String,
    checkoutRecordId: String,
    originPayChannel: String,
    shopId: String
): BaseModel<Any> {
    return try {
        // newPayChannel and originPayChannel are sent under the new_change_method and
        // origin_change_method keys.
        val params = mutableMapOf(
            "new_change_method" to newPayChannel,
            "checkout_record_id" to checkoutRecordId,
            "origin_change_method" to originPayChannel,
            "shop_id" to shopId
        )
        getOrderApi().updateCheckoutMethod(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
