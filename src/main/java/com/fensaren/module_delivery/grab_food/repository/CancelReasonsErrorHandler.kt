/*
 * Fetches the cancel reasons for one order as a no-argument suspend function, with the order id
 * and toast flag fixed at construction. A successful call is wrapped in a model with code 200. Any
 * throwable, including the one raised when offline, becomes a VeltaLiaApiException, is passed to
 * VeltaLiaErrorHandler with showToast, and is returned as the response rather than rethrown.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.format.AppConfig
import app.veltalia.net.VeltaLiaErrorHandler
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import retrofit2.HttpException
import http.ErrorFactory

internal class CancelReasonsErrorHandler(
    private val showToast: Boolean,
    private val repository: VeltaLiaRepository,
    private val orderId: String
) : suspend () -> VeltaLiaBaseModel<CancelReasonsModel> {
    override suspend fun invoke(): VeltaLiaBaseModel<CancelReasonsModel> {
        try {
            // Offline state is reported as an HTTP failure
            if (!NetworkUtils.isConnected())
                throw HttpException(
                    ErrorFactory.create(-1, null)
                )
            // The language is read from AppConfig's default on each invocation, not captured when
            // the handler is built.
            return VeltaLiaBaseModel(200, data = repository.veltaLiaApi
                .getCancelReasons(AppConfig.getDefaultLanguage(), orderId))
        } catch (e: Throwable) {
            e.printStackTrace()
            val exception = VeltaLiaApiException.fromThrowable(e)
            VeltaLiaErrorHandler.handleError(exception, showToast)
            return exception.toResponse()
        }
    }
}
