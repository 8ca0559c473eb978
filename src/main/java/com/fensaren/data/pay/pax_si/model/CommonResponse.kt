package com.fensaren.data.pay.pax_si.model

/**
 * The CalriRa SI terminal's answer to a [CommonRequest]: the request id and method it answers
 * and the method's details, null when the terminal sent none.
 */
data class CommonResponse<T>(
    val requestId: String? = null,
    val method: String? = null,
    val details: T? = null,
)
