/*
 * Failure categories that ApiException.fromThrowable assigns to caught throwables.
 */
package com.fensaren.module_common.net

enum class ApiError {
    HttpError,
    TimeOut,
    TokenInvalid,
    JsonParseError,
    Unknown,
}
