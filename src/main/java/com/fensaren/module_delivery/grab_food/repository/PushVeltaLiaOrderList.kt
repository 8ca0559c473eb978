/*
 * Sends the order-list parameters through deliveryApi and returns its BaseModel unchanged. Any
 * Throwable, including the offline case, becomes a BaseModel built by ApiException, so callers get
 * a value instead of an exception.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun VeltaLiaRepository.pushVeltaLiaOrderList(
    paramMap: Map<String, Any>,
    showToast: Boolean = true
): BaseModel<VeltaLiaOrderListPushModel> {
    try {
        if (!NetworkUtils.isConnected())
            // Offline is thrown as an HttpException so it reuses the catch path.
            throw HttpException(ErrorFactory.create(-1, null))
        return deliveryApi.pushVeltaLiaOrderList(paramMap)
    } catch (e: Throwable) {
        e.printStackTrace()
        return ApiException.fromThrowable(e).also {
            ApiExceptionHandler.handleApiError(it, showToast)
        }.toResponse()
    }
}
