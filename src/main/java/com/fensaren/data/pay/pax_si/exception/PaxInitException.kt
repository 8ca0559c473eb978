package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not be initialised.
 */
class PaxInitException(code: String?, msg: String?) : PaxException(code, msg)
