package com.fensaren.module_common.model

import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.net.ApiException

/**
 * The outcome of one API call: [Success] with the response, or [Error] with its category, message,
 * the server's result code and, where there was one, the response itself.
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error(
        val errorType: ApiError,
        val errorMsg: String? = null,
        val errorCode: Int = -1,
        val data: Any? = null,
    ) : ApiResult<Nothing>()
}

/**
 * Turns a caught exception into an error result, sorted into its category by
 * ApiException.fromThrowable.
 */
fun Throwable.buildError(): ApiResult.Error {
    val exception = ApiException.fromThrowable(this)
    return ApiResult.Error(exception.type, exception.message, exception.code, null)
}
