package com.fensaren.project_common.net

import java.io.IOException

/**
 * Exception carrying the request x-tid, http status code and http message
 */
class RequestXidException(
    val requestXid: String?,
    val httpCode: Int?,
    val httpMsg: String?,
    cause: Throwable
) : IOException(cause.message, cause)
