/*
 * Runs a suspend network call and wraps its result or its failure in a VeltaLiaBaseModel, so
 * callers get a response instead of an exception.
 */
package com.fensaren.module_delivery.grab_food.net

import app.veltalia.net.VeltaLiaErrorHandler
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException
import http.ErrorFactory

suspend inline fun <T> veltaLiaApiErrorHandler(
    showToast: Boolean = true,
    noinline call: suspend CoroutineScope.() -> T
): VeltaLiaBaseModel<T> =
    coroutineScope {
        try {
            // When offline it throws before the call, so the catch below reports the failure like
            // any other network error.
            if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
            VeltaLiaBaseModel(VeltaLiaApiException.response_success_code, data = call())
        } catch (e: Throwable) {
            e.printStackTrace()
            // Passes the error, with showToast, to VeltaLiaErrorHandler before returning it as a
            // response.
            VeltaLiaApiException.fromThrowable(e).run {
                VeltaLiaErrorHandler.handleError(this, showToast)
                toResponse<T>()
            }
        }
    }
