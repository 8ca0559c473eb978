/*
 * Fetches the shop's open status and always answers with a VeltaLiaBaseModel, whether the call
 * succeeds or fails. On success the model carries code 200 and the API result as data. When
 * NetworkUtils.isConnected() is false, an HttpException is thrown inside the try, so that case takes the
 * same catch path as a failed request. There the throwable becomes a VeltaLiaApiException, goes to
 * VeltaLiaErrorHandler, is logged to ErrorReporter, and is turned back into a model with
 * toResponse().
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import http.ErrorFactory

/**
 * Queries the open status of the Grab Food shop.
 *
 * @param showError Whether to show a toast on failure
 * @param stackTrace Caller's stack trace, attached to the error log
 * @param repository Repository whose API is called
 */
suspend fun getShopOpenStatusResult(
    showError: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
): VeltaLiaBaseModel<ShopStatusModel> {
    try {
        if (NetworkUtils.isConnected()) {
            // The return inside let leaves the function at once, so the 200 model is built only
            // when getOpenStatus finishes without throwing.
            repository.veltaLiaApi.getOpenStatus().let { result ->
                return VeltaLiaBaseModel(200, data = result)
            }
        } else {
            // Without a connection the request is reported as an HTTP error with code -1
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // also passes the converted exception to the handler and logger, then returns that same
        // exception, so toResponse() runs on it.
        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showError)
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to it.code,
                    "msg" to it.message,
                    "phase" to 6,
                    "stackTrace1" to stackTrace,
                    "stackTrace2" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
        }.toResponse()
    }
}
