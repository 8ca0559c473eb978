/*
 * Sends an order print request with the caller's params map on the IO dispatcher. The payload type
 * is Any?, so nothing typed is expected back, and errors come back as an error BaseModel after
 * passing through ApiExceptionHandler.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun DeliveryRepository.printOrder(
    showErrToast: Boolean = true,
    params: Map<String, Any>
): BaseModel<Any?> {
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                throw HttpException(ErrorFactory.create(-1, null))
            }
            deliveryApi.printOrder(params)
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            val exception = ApiException.from(e)
            // showErrToast is true by default and is forwarded unchanged, so the caller decides
            // how the handler treats this failure.
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
