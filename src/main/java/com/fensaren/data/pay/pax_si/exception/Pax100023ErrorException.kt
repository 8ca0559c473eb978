package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal answered 100023 (not found).
 */
class Pax100023ErrorException(code: String?, msg: String?) : PaxException(code, msg)
