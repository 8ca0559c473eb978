package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not void the transaction.
 */
class PaxTransactionVoidException(code: String?, msg: String?) : PaxException(code, msg)
