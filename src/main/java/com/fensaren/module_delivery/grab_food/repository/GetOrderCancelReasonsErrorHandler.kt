/*
 * Requests the cancel reasons for an order and returns a VeltaLiaBaseModel<CancelReasonsModel>
 * whether or not the call succeeds. On success the API result is wrapped with code 200. Any
 * Throwable is converted to a VeltaLiaApiException, shown or not through VeltaLiaErrorHandler
 * depending on showToast, logged as an immediate apiError event with both stack traces, and
 * returned through toResponse.
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import http.ErrorFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import region.CountryCodeProvider
import retrofit2.HttpException

internal class GetOrderCancelReasonsErrorHandler(
    private val showToast: Boolean,
    private val stackTrace: String,
    private val repository: VeltaLiaRepository,
    private val orderId: String
) {
    /**
     * Because the return type is declared, both the wrapped result and apiException.toResponse()
     * have to fit VeltaLiaBaseModel<CancelReasonsModel>.
     */
    suspend operator fun invoke(): VeltaLiaBaseModel<CancelReasonsModel> = try {
        // No connection is reported through the same path as an HTTP failure.
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
        // The country code is read from CountryCodeProvider on each call and sent with orderId.
        val result = repository.veltaLiaApi.getCancelReasons(
            CountryCodeProvider.getCountryCode(),
            orderId
        )
        VeltaLiaBaseModel(200, data = result)
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = VeltaLiaApiException.fromThrowable(e)
        VeltaLiaErrorHandler.handleError(apiException, showToast)
        // e.code holds the HTTP status for an HttpException and an empty string for any other
        // error.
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
        // The failure path returns this response instead of throwing, so callers only inspect the
        // returned model.
        apiException.toResponse()
    }
}
