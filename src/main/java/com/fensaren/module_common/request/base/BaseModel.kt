package com.fensaren.module_common.request.base

/**
 * The server's common response envelope: [code] 0 means success (see
 * ApiException.response_success_code), [msg] the message, [data] the payload.
 */
data class BaseModel<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
) {
    fun isSuccess(): Boolean = code == 0
}
