package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal's answer could not be read.
 */
class ParsingException(message: String, cause: Throwable? = null) : Exception(message, cause)
