/*
 * Submits the next step of a delivery order through deliveryApi.submitNextStep and returns the
 * server response. On failure it reports the error and returns a response built from the
 * ApiException.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.deliveryOrderNextStepRequest(showToast: Boolean = true, params: Map<String, Any>): BaseModel<Any> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        deliveryApi.submitNextStep(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = ApiException.from(e)
        // showToast only goes to the handler and does not change what is returned.
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
