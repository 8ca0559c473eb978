package com.fensaren.module_common.request.base

/**
 * The server's common response envelope: [code] 0 means success (see
 * ApiException.response_success_code), [msg] the message, [data] the payload, [reason] the
 * server's detail for a failure and [xid] the request id that the server gives the call. An
 * envelope made here rather than read from a reply (a failed call's default) is no success.
 */
data class BaseModel<T>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null,
    val reason: String? = null,
    val xid: String? = null,
) {
    fun isSuccess(): Boolean = code == 0
}
