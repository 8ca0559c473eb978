package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not show the text input.
 */
class PaxShowInputTextException(code: String?, msg: String?) : PaxException(code, msg)
