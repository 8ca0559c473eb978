package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

internal class PushOrderDetailApiErrorHandler(
    private val showToast: Boolean,
    private val repository: VeltaLiaRepository,
    private val paramMap: Map<String, Any>
) : suspend () -> BaseModel<Any?> {
    /**
     * Request failures come back as an error BaseModel instead of being thrown.
     */
    override suspend fun invoke(): BaseModel<Any?> {
        try {
            // Offline state is reported as an HTTP failure
            if (!NetworkUtils.isConnected())
                throw HttpException(
                    ErrorFactory.create(-1, null)
                )
            // Goes through deliveryApi and returns its model unwrapped, so errors use ApiException
            // and ApiExceptionHandler rather than the VeltaLia types.
            return repository.deliveryApi.pushVeltaLiaOrderDetail(paramMap)
        } catch (e: Throwable) {
            e.printStackTrace()
            val exception = ApiException.fromThrowable(e)
            ApiExceptionHandler.handleApiError(exception, showToast)
            return exception.toResponse()
        }
    }
}
