/*
 * Uploads third-party shop info and returns a response model instead of throwing. Any failure is
 * printed, converted by ApiException.from, reported through ApiExceptionHandler (toasting when
 * showToast is set) and returned as a response.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend inline fun DeliveryRepository.uploadShopInfoWithErrorHandler(
    showToast: Boolean,
    params: Map<String, Any>
): BaseModel<Any?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            // When offline, throws an HttpException built with code -1 so the catch below handles
            // it like any other failure.
            val apiError = ErrorFactory.create(-1, null)
            throw HttpException(apiError)
        }
        deliveryApi.uploadThirdPartyShopInfo(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val apiException = ApiException.from(throwable)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
