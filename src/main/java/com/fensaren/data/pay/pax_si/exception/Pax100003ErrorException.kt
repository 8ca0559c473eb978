package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal answered 100003.
 */
class Pax100003ErrorException(code: String?, msg: String?) : PaxException(code, msg)
