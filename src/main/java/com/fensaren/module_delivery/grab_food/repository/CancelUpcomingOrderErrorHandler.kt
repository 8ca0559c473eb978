/*
 * Wraps one cancel-order call so that a failure comes back as a returned value instead of a thrown
 * exception. On success invoke returns a VeltaLiaBaseModel with code 200 whose data is the API
 * result. On any Throwable it converts the error to a VeltaLiaApiException, hands it to
 * VeltaLiaErrorHandler, logs an immediate apiError event and returns the exception's response.
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ErrorFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException

internal class CancelUpcomingOrderErrorHandler(
    private val showToast: Boolean,
    private val stackTrace: String,
    private val repository: VeltaLiaRepository,
    private val orderId: String,
    private val paramMap: Map<String, Any>
) {
    suspend operator fun invoke() = try {
        // No connection is reported through the same path as an HTTP failure.
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.cancelOrder(orderId, paramMap))
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = VeltaLiaApiException.fromThrowable(e)
        VeltaLiaErrorHandler.handleError(apiException, showToast)
        // stackTrace1 is the string given at construction, and stackTrace2 is taken at the moment
        // of failure. e.code is the HTTP status only when e is an HttpException, otherwise an
        // empty string.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to apiException.code,
                "msg" to apiException.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // This is the catch branch's value, so callers get a result back rather than an exception.
        apiException.toResponse()
    }
}
