/*
 * Sends the parameters to veltaLiaApi.updateShopStatus and wraps the returned
 * ShopNormalToPauseModel in a VeltaLiaBaseModel with code 200. A missing connection or any thrown
 * error goes through the catch block instead, so callers get a VeltaLiaBaseModel rather than an
 * exception.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import app.veltalia.net.VeltaLiaErrorHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun VeltaLiaRepository.setShopNormalToPause(
    paramMap: Map<String, Any>,
    showToast: Boolean = false
): VeltaLiaBaseModel<ShopNormalToPauseModel> {
    try {
        if (!NetworkUtils.isConnected())
            throw HttpException(ErrorFactory.create(-1, null))
        // Code 200 is set here by the client, not read from the server reply.
        return VeltaLiaBaseModel(200, data = veltaLiaApi.updateShopStatus(paramMap))
    } catch (e: Throwable) {
        e.printStackTrace()
        // A failure is returned as a VeltaLiaBaseModel, not rethrown. No toast shows unless
        // showToast is true.
        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showToast)
        }.toResponse()
    }
}
