package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal did not answer in time.
 */
class PaxTimeOutException(code: String?, msg: String?) : PaxException(code, msg)
