/*
 * Calls the logout endpoint and returns its LoginModel as a VeltaLiaBaseModel with code 200. On
 * any throwable it instead returns a model built from the converted VeltaLiaApiException. The flow
 * matches the other repository calls, except that the display flag is named showToast and is the
 * value handed to VeltaLiaErrorHandler.handle.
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

suspend fun logoutResult(
    showToast: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
): VeltaLiaBaseModel<LoginModel> {
    try {
        if (NetworkUtils.isConnected()) {
            repository.veltaLiaApi.logout().let { result ->
                return VeltaLiaBaseModel(200, data = result)
            }
        } else {
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody(null)))
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        return VeltaLiaApiException.fromThrowable(e).also {
            VeltaLiaErrorHandler.handleError(it, showToast)
            // The event uses the same keys and the same fixed phase value 6 as the other calls.
            // The caller's stackTrace is what shows where this logout was requested.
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
