/*
 * Marks orders ready through veltaLiaApi.markOrders and returns a VeltaLiaBaseModel. Connectivity
 * is checked first. Any failure is caught, passed to VeltaLiaErrorHandler with showToast (false by
 * default), and turned into a VeltaLiaBaseModel by VeltaLiaApiException.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException
import retrofit2.Response

/**
 * 设置订单准备就绪
 */
suspend fun VeltaLiaRepository.setOrderPrepareToReady(
    paramMap: Map<String, Any>,
    showToast: Boolean = false
): VeltaLiaBaseModel<Response<Unit>> {
    // The data is the whole Retrofit Response, so callers read the HTTP status from it.
    try {
        if (!NetworkUtils.isConnected())
            throw HttpException(ErrorFactory.create(-1, null))
        // The raw result is wrapped with code 200 so success and failure reach callers as the same
        // VeltaLiaBaseModel type.
        return VeltaLiaBaseModel(200, data = veltaLiaApi.markOrders(paramMap))
    } catch (e: Throwable) {
        e.printStackTrace()
        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showToast)
        }.toResponse()
    }
}
