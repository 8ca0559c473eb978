package com.fensaren.data.pay.pax_si.exception

/**
 * The request to the terminal failed at the HTTP level.
 */
class NetworkRequestException(message: String, cause: Throwable? = null) : Exception(message, cause)
