package com.fensaren.data.pay.pax_si.exception

/**
 * The card was declined for insufficient funds (code 100040).
 */
class PaxInsufficientFundUserDeclineException(code: String?, msg: String?) : PaxException(code, msg)
