package com.fensaren.data.pay.pax_si.exception

/**
 * No PAX terminal could be reached.
 */
class PaxNoTerminalException(code: String?, msg: String?) : PaxException(code, msg)
