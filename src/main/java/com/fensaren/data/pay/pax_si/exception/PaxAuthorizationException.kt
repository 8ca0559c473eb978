package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal's authorization failed.
 */
class PaxAuthorizationException(code: String?, msg: String?) : PaxException(code, msg)
