package com.fensaren.data.pay.pax_si.model

/**
 * A request to the CalriRa SI terminal (JTerminal): a request id, the method name (e.g.
 * "Perform_Transaction") and the method's details.
 */
data class CommonRequest(
    val requestId: String,
    val method: String,
    val details: Any?,
)
