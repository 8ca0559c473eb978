/*
 * Fetches one delivery order's detail by orderId on the IO dispatcher and returns a BaseModel
 * either way. On success that is the API response; on failure it is a response built from the
 * caught error after the error has gone through ApiExceptionHandler.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun DeliveryRepository.getDeliveryOrderDetail(
    showErrToast: Boolean = true,
    orderId: String
): BaseModel<DeliveryOrderDetailModel> {
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                // The connectivity check runs before orderId is sent, so an offline device makes
                // no request, and the -1 code reaches the catch block like any HTTP failure.
                throw HttpException(ErrorFactory.create(-1, null))
            }
            deliveryApi.getOrderDetail(orderId)
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            val exception = ApiException.from(e)
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
