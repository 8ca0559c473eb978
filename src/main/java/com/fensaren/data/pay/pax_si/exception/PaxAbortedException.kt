package com.fensaren.data.pay.pax_si.exception

/**
 * The customer or the operator cancelled the transaction on the terminal (code 100002).
 */
class PaxAbortedException(code: String?, msg: String?) : PaxException(code, msg)
