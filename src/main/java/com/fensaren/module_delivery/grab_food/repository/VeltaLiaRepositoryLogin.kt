/*
 * Sends the login request with the given map and returns its LoginModel in a VeltaLiaBaseModel
 * with code 200. Any throwable but a cancellation ends in the catch block, including the
 * HttpException raised when NetworkUtils.isConnected() is false. There it is converted, shown or not according to showError, reported,
 * and turned back into a VeltaLiaBaseModel.
 */
package com.fensaren.module_delivery.grab_food.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.veltalia.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.login.model.LoginModel
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import http.ErrorFactory
import kotlin.coroutines.cancellation.CancellationException

suspend fun loginResult(
    showError: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
    map: Map<String, Any>,
): VeltaLiaBaseModel<LoginModel> {
    try {

        if (NetworkUtils.isConnected()) {
            // map goes to the API call as given.
            repository.veltaLiaApi.login(map).let { result ->
                return VeltaLiaBaseModel(200, data = result)
            }
        } else {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // The original throwable is printed before conversion, so its own type and trace stay
        // visible even though the returned model comes from the converted exception.
        e.printStackTrace()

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
