/*
 * Fetches one order's detail from the VeltaLia API as a no-argument suspend function, taking the
 * id from the OrderIdModel given at construction. Both the offline check and request failures end
 * in the catch block. There the error becomes a VeltaLiaApiException, is reported through
 * VeltaLiaErrorHandler with showToast, and is returned as the result, so callers receive a model
 * instead of an exception.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import retrofit2.HttpException
import http.ErrorFactory

internal class OrderDetailVeltaLiaErrorHandler(
    private val showToast: Boolean,
    private val repository: VeltaLiaRepository,
    private val orderIdModel: OrderIdModel
) : suspend () -> VeltaLiaBaseModel<String> {
    override suspend fun invoke(): VeltaLiaBaseModel<String> {
        try {
            // Offline state is reported as an HTTP failure
            if (!NetworkUtils.isConnected())
                throw HttpException(
                    ErrorFactory.create(-1, null)
                )
            // Only orderId is read from the model, and only when the handler is invoked.
            return VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getOrderDetail(orderIdModel.orderId))
        } catch (e: Throwable) {
            e.printStackTrace()
            val exception = VeltaLiaApiException.fromThrowable(e)
            VeltaLiaErrorHandler.handleError(exception, showToast)
            return exception.toResponse()
        }
    }
}
