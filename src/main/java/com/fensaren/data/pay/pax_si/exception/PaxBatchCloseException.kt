package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal's batch close failed.
 */
class PaxBatchCloseException(code: String?, msg: String?) : PaxException(code, msg)
