/*
 * Fetches the scheduled orders as a String and wraps them in a VeltaLiaBaseModel with code 200.
 * When NetworkUtils.isConnected() is false, an HttpException is thrown inside the try, so going without a
 * network gets the same conversion, handling and logging as a failed call.
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import http.ErrorFactory

suspend fun getUpcomingOrderListResult(
    showError: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
): VeltaLiaBaseModel<String> {

    try {

        if (NetworkUtils.isConnected()) {
            repository.veltaLiaApi.getScheduledOrders().let { result ->
                return VeltaLiaBaseModel(200, data = result)
            }
        } else {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }


    } catch (e: Throwable) {
        e.printStackTrace()

        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showError)
            // "e.code" holds the HTTP status only when the caught throwable is an HttpException
            // and an empty string otherwise, next to the converted exception's code and message.
            // stackTrace1 is the trace the caller passed in, and stackTrace2 is taken at logging
            // time.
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
