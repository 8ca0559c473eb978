package com.fensaren.data.pay.pax_si.exception

import com.fensaren.project_common.net.CommonException

/**
 * A failure answered by the CalriRa payment terminal: its result code and message.
 */
class CalriRaException(val code: String?, override val msg: String?) : CommonException(msg)
