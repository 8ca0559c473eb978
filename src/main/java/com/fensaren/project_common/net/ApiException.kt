/*
 * Turns any throwable from a network call into a typed ApiException, and turns that into a
 * BaseModel error result. fromThrowable picks the ApiError by exception class. Only an HTTP 401
 * keeps a real code (401); every other case gets code -1. Connect failures and socket timeouts
 * both count as TimeOut, while unknown-host and SSL failures count as HttpError. toResponse then
 * copies the code and message into a BaseModel, so callers get a value instead of an exception.
 */
package com.fensaren.project_common.net

import com.google.gson.JsonParseException
import com.fensaren.module_common.request.base.BaseModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * Exception encapsulation of network requests
 */
class ApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?,
) :
    RuntimeException(message, cause) {

    /**
     * Only code and msg are passed, so no data is supplied and T is not checked.
     */
    fun <T> toResponse(): BaseModel<T> {
        return BaseModel(
            code = code,
            msg = message,
        )
    }

    override fun toString(): String {
        return "ApiException(type=$type, code=$code, message='$message', cause=$cause)"
    }

    companion object {
        /**
         * Same as fromThrowable, in the shorter form most repositories call.
         */
        fun from(e: Throwable?): ApiException = fromThrowable(e)

        /**
         * Converts this throwable as fromThrowable does.
         */
        fun Throwable.apiException(): ApiException = fromThrowable(this)

        /**
         * A null e falls to the else branch and gives Unknown with the message "unknown error:
         * null".
         */
        fun fromThrowable(e: Throwable?): ApiException {
            return when (e) {
                is HttpException -> {
                    // For example, status 401 gives TokenInvalid with code 401, while status 500
                    // gives HttpError with code -1 and "500" in the message.
                    if (e.code() == 401) {
                        ApiException(ApiError.TokenInvalid, 401,
                            "token invalid: " + e.message(), e)
                    } else ApiException(ApiError.HttpError, -1, "net work error: ${e.code()} ${e.message()}", e)
                }

                is JsonParseException -> {
                    ApiException(ApiError.JsonParseError, -1, "json parse error: " + e.message, e)
                }

                is UnknownHostException -> {
                    ApiException(ApiError.HttpError, -1, "unknown host error: " + e.message, e)
                }

                is ConnectException -> {
                    // A refused connection is grouped with timeouts, not with HttpError.
                    ApiException(ApiError.TimeOut, -1, "connect error: " + e.message, e)
                }

                is SSLException -> {
                    ApiException(ApiError.HttpError, -1, "SSL error: " + e.message, e)
                }

                is SocketTimeoutException -> {
                    ApiException(ApiError.TimeOut, -1, "socket timeout error: " + e.message, e)
                }

                else -> {
                    ApiException(ApiError.Unknown, -1, "unknown error: " + e?.message, e)
                }
            }
        }
    }
}
