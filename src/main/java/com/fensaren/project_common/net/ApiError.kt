package com.fensaren.project_common.net

/**
 * Network request errors
 */
enum class ApiError {
    /** http error */
    HttpError,

    /** time out */
    TimeOut,

    /** token invalid */
    TokenInvalid,

    /** json parse error */
    JsonParseError,

    /** other error */
    Unknown,
}
