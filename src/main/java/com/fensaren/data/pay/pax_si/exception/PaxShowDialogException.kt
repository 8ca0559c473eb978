package com.fensaren.data.pay.pax_si.exception

/**
 * The terminal could not show the dialog.
 */
class PaxShowDialogException(code: String?, msg: String?) : PaxException(code, msg)
