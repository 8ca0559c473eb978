/*
 * Requests a refund for a delivery order through deliveryApi.refundOrder. It uses the same offline
 * check and error-to-response path as the other delivery requests here.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.deliveryOrderRefundRequest(showToast: Boolean = true, params: Map<String, Any>): BaseModel<Any> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        deliveryApi.refundOrder(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Wrapping the caught error lets the failure reach the caller as a BaseModel rather than
        // as an exception.
        val apiException = ApiException.from(e)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
