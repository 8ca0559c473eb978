package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not be reset.
 */
class PaxResetException(code: String?, msg: String?) : PaxException(code, msg)
