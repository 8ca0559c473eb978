/*
 * Sends the parameters to veltaLiaApi.updatePauseStatus and returns the result as untyped data in
 * a VeltaLiaBaseModel<Any>. It uses the same offline check and catch path as the other VeltaLia
 * calls, and showToast defaults to false.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import retrofit2.HttpException
import http.ErrorFactory

/**
 * 将店铺从暂停恢复为正常营业
 */
suspend fun VeltaLiaRepository.setShopPauseToNormal(
    paramMap: Map<String, Any>,
    showToast: Boolean = false
): VeltaLiaBaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected())
            // This is thrown when offline so the catch block reports it like a failed request.
            throw HttpException(ErrorFactory.create(-1, null))
        // Code 200 marks success. The failure branch builds its response from VeltaLiaApiException
        // instead.
        return VeltaLiaBaseModel(200, data = veltaLiaApi.updatePauseStatus(paramMap))
    } catch (e: Throwable) {
        e.printStackTrace()
        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showToast)
        }.toResponse()
    }
}
