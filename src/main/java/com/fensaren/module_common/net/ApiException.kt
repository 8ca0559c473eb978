/*
 * Converts any throwable from a network call into an ApiException with an ApiError category, a
 * numeric code and a prefixed message, keeping the original as the cause. The when branches are
 * checked in order and the first match wins. Only an HTTP 401 keeps a real code; every other case
 * gets -1. toResponse then turns the exception into an error BaseModel, which is how NetSource
 * returns failures to callers instead of throwing them.
 */
package com.fensaren.module_common.net

import com.google.gson.JsonParseException
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

class ApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?,
) : RuntimeException(message, cause) {
    companion object {
        /** Same as fromThrowable, in the shorter form the delivery requests call. */
        fun from(throwable: Throwable?): ApiException = fromThrowable(throwable)

        fun fromThrowable(throwable: Throwable?): ApiException {
            return when {
                // This must come before the general HttpException branch; otherwise a 401 would be
                // classed as HttpError with code -1 and token expiry would not be recognised.
                throwable is HttpException && throwable.code() == 401 -> {
                    ApiException(
                        ApiError.TokenInvalid,
                        401,
                        "token invalid: " + throwable.message(),
                        throwable
                    )
                }

                throwable is HttpException -> {
                    ApiException(
                        ApiError.HttpError,
                        -1,
                        "net work error: " + throwable.message(),
                        throwable
                    )
                }

                throwable is JsonParseException -> {
                    ApiException(
                        ApiError.JsonParseError,
                        -1,
                        "json parse error: " + throwable.message,
                        throwable
                    )
                }

                // A host that cannot be resolved is grouped with HTTP errors, not with timeouts.
                throwable is UnknownHostException -> {
                    ApiException(
                        ApiError.HttpError,
                        -1,
                        "unknown host error: " + throwable.message,
                        throwable
                    )
                }

                // A refused or failed connection is classed as TimeOut, the same as a socket
                // timeout.
                throwable is ConnectException -> {
                    ApiException(
                        ApiError.TimeOut,
                        -1,
                        "connect error: " + throwable.message,
                        throwable
                    )
                }

                throwable is SSLException -> {
                    ApiException(
                        ApiError.HttpError,
                        -1,
                        "SSL error: " + throwable.message,
                        throwable
                    )
                }

                throwable is SocketTimeoutException -> {
                    ApiException(
                        ApiError.TimeOut,
                        -1,
                        "socket timeout error: " + throwable.message,
                        throwable
                    )
                }

                else -> {
                    // This branch also handles a null throwable, which produces the message
                    // "unknown error: null" and a null cause.
                    ApiException(
                        ApiError.Unknown,
                        -1,
                        "unknown error: " + throwable?.message,
                        throwable
                    )
                }
            }
        }

        /**
         * The launching apiErrorHandler treats only this result code as success; any other code
         * from a response is raised as an ApiException.
         */
        const val response_success_code = 0
        const val response_error_code_token_invalid = 401
        const val response_error_code_cart_invalid = 12015
    }

    /**
     * The response carries this exception's code and message, so every failure except a 401
     * reaches the caller with code -1.
     */
    fun <T> toResponse(): BaseModel<T> =
        BaseModel(code, message)

    override fun toString(): String =
        "ApiException(type=" + type + ", code=" + code + ", message='" + message + "', cause=" + cause + ")"

}
