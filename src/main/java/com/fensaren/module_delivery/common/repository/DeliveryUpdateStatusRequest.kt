/*
 * Updates a delivery order's status by passing the status string and params to
 * deliveryApi.updateOrderStatus. Errors are printed, reported, and turned into a response.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.deliveryUpdateStatusRequest(
    showToast: Boolean = true, status: String, params: Map<String, Any>
): BaseModel<Any?> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        // Unlike the cancel request, the status here is chosen by the caller rather than fixed.
        deliveryApi.updateOrderStatus(status,params)
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = ApiException.from(e)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
