/*
 * Requests the scheduled-order list through the repository's API and wraps the result with code
 * 200. On no connection or any thrown error, it converts, reports with showToast, and returns the
 * exception's response.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException

/**
 * 即将到来的订单列表的错误处理包装方法
 */
suspend fun upcomingOrderListWithErrorHandling(repository: VeltaLiaRepository, showToast: Boolean): VeltaLiaBaseModel<String> {
    return try {
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        // The data type here is String, so the scheduled-order payload reaches callers as a String
        // for them to interpret.
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getScheduledOrders())
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        exception.toResponse()
    }
}
