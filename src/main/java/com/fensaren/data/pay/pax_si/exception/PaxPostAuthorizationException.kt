package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal's post-authorization failed.
 */
class PaxPostAuthorizationException(code: String?, msg: String?) : PaxException(code, msg)
