package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not return (refund) the transaction.
 */
class PaxTransactionReturnException(code: String?, msg: String?) : PaxException(code, msg)
