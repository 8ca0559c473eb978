/*
 * Fetches one page of reports from merchantApi.getDailyReports and returns a value for both
 * success and failure. Success yields a VeltaLiaBaseModel with code 200 wrapping the data. Any
 * Throwable in the try is converted to a VeltaLiaApiException, passed to VeltaLiaErrorHandler
 * together with showToast, logged as an immediate apiError event, and then turned into the
 * returned response.
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import auth.TokenStore
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ErrorFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException

internal class GetHistoryOrderListErrorHandler(
    private val showToast: Boolean,
    private val stackTrace: String,
    private val repository: VeltaLiaRepository,
    private val pageIndex: Int,
    private val pageSize: Int
) {
    suspend operator fun invoke() = try {
        // No connection is reported through the same path as an HTTP failure.
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
        // pageIndex and pageSize are sent as given. The token is read from TokenStore on each
        // invoke, so a retry through the same instance sends the token current at that moment.
        VeltaLiaBaseModel(
            200,
            data = repository.veltaLiaApi.getDailyReports(
                pageIndex,
                pageSize,
                TokenStore.token()
            )
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = VeltaLiaApiException.fromThrowable(e)
        VeltaLiaErrorHandler.handleError(apiException, showToast)
        // The event carries both the constructor's stackTrace and one captured here, so the report
        // shows where the handler was built and where it failed.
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
        // The catch branch ends with this response, so invoke never rethrows.
        apiException.toResponse()
    }
}
