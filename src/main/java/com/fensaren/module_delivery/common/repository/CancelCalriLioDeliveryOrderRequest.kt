/*
 * Sends the "cancel" action with the caller's params to deliveryApi.updateOrderAction and returns
 * its response. Any thrown error, including the offline case, becomes an ApiException, is reported
 * through ApiExceptionHandler with showToast, and is returned as a response.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.cancelCalriLioDeliveryOrderRequest(showToast: Boolean = true, params: Map<String, Any>): BaseModel<Any?> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        // The action name is fixed to "cancel", and params are passed through unchanged.
        deliveryApi.updateOrderAction("cancel", params)
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = ApiException.from(e)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
