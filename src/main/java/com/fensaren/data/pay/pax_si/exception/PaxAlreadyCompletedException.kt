package com.fensaren.data.pay.pax_si.exception

/**
 * The transaction was already completed on the terminal.
 */
class PaxAlreadyCompletedException(code: String?, msg: String?) : PaxException(code, msg)
