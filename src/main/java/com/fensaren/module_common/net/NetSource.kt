/*
 * Wraps suspending API calls so that failures are reported through ApiExceptionHandler instead of
 * escaping. The suspend form checks connectivity first and always returns a BaseModel, turning any
 * caught error into an error response. The CoroutineScope form launches the call, treats every
 * non-zero result code as a failure, and passes the result to either onSuccess or onError. Both
 * forms rethrow cancellation.
 */
package com.fensaren.module_common.net

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import http.ErrorFactory

/**
 * Always returns a BaseModel: any exception but a cancellation is converted, passed to
 * ApiExceptionHandler and returned as an error response instead of being rethrown.
 */
suspend inline fun apiErrorHandler(
    crossinline call: suspend CoroutineScope.() -> BaseModel<Any>,
    showToast: Boolean
): BaseModel<Any> = coroutineScope {
    try {
        if (NetworkUtils.isConnected()) {
            call()
        } else {
            // Without a connection the failure is reported as an HTTP error
            throw HttpException(ErrorFactory.create(-1, null))
        }
    } catch (throwable: Throwable) {
        // Cancellation is rethrown so the coroutine stops normally; otherwise it would be reported
        // as an Unknown error and returned as a response.
        if (throwable is CancellationException) throw throwable
        throwable.printStackTrace()

        // The HttpException thrown when offline also reaches this point, so it goes through the
        // same conversion as a failed call.
        val error = ApiException.fromThrowable(throwable)
        ApiExceptionHandler.handleApiError(
            error,
            showToast,
        )
        error.toResponse()
    }
}

inline fun CoroutineScope.apiErrorHandler(
    crossinline call: suspend CoroutineScope.() -> BaseModel<Any>,
    crossinline onSuccess: (BaseModel<Any>) -> Unit,
    crossinline onError: (ApiException) -> Unit = {},

    ) {
    launch {
        try {
            with(call()) {
                // For example, a response with code 12015 is thrown here as ApiException(Unknown,
                // 12015, msg), and onSuccess is skipped.
                if (this.code != ApiException.response_success_code) {
                    throw ApiException(
                        ApiError.Unknown, code, msg,
                        null
                    )
                }
                onSuccess(this)
            }
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            throwable.printStackTrace()
            // An ApiException thrown above keeps its server code and message; if it went through
            // fromThrowable it would fall into the else branch and be reduced to Unknown with code
            // -1.
            val error = throwable as? ApiException ?: ApiException.fromThrowable(throwable)
            // This form never shows a toast. Any user feedback is left to onError.
            ApiExceptionHandler.handleApiError(error, false)
            onError(error)
        }
    }
}
