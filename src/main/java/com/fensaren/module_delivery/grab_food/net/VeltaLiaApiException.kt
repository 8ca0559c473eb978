/*
 * Turns any failure from a network call into one exception that carries an ApiError category, a
 * numeric code and a message, and can turn itself back into a response model. fromThrowable picks
 * the category from the exception's type, and toResponse builds a VeltaLiaBaseModel from the same
 * code and message.
 */
package com.fensaren.module_delivery.grab_food.net

import com.google.gson.JsonParseException
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

class VeltaLiaApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?
) : RuntimeException(message, cause) {

    /**
     * Lets a caller return an error in the same response shape as a success, built from code and
     * message only.
     */
    fun <T> toResponse() = VeltaLiaBaseModel<T>(code, message)
    override fun toString(): String {
        return "VeltaLiaApiException(type=$type, code=$code, message='$message', cause=$cause)"
    }

    companion object {
        /**
         * Two names share 400, so a 400 code alone does not tell which of these cases applies.
         */
        const val response_error_code_password_error = 400
        const val response_error_code_order_status_error = 400
        const val response_error_code_account_unavailable = 412
        const val response_success_code = 200
        const val response_success_code_order_operate_success = 204

        /**
         * Private because only fromThrowable uses it, to single out HTTP 401 as TokenInvalid.
         */
        private const val response_error_code_token_invalid = 401

        /**
         * Example: an HttpException with code 404 becomes HttpError with code 404, and a
         * SocketTimeoutException becomes TimeOut with code -1. Only HTTP errors keep their real
         * code; every other branch uses -1, and a null e falls through to Unknown.
         */
        fun fromThrowable(e: Throwable?) = when (e) {
            is HttpException -> when (e.code()) {
                response_error_code_token_invalid -> VeltaLiaApiException(
                    ApiError.TokenInvalid, response_error_code_token_invalid,
                    "token invalid: ${e.message()}", e
                )

                else -> VeltaLiaApiException(ApiError.HttpError, e.code(), "net work error: ${e.message()}", e)
            }

            is JsonParseException -> VeltaLiaApiException(ApiError.JsonParseError, -1, "json parse error: ${e.message}", e)
            is UnknownHostException -> VeltaLiaApiException(ApiError.HttpError, -1, "unknown host error: ${e.message}", e)
            is ConnectException -> VeltaLiaApiException(ApiError.TimeOut, -1, "connect error: ${e.message}", e)
            is SSLException -> VeltaLiaApiException(ApiError.HttpError, -1, "SSL error: ${e.message}", e)
            is SocketTimeoutException -> VeltaLiaApiException(ApiError.TimeOut, -1, "socket timeout error: ${e.message}", e)
            else -> VeltaLiaApiException(ApiError.Unknown, -1, "unknown error: ${e?.message}", e)
        }
    }
}
