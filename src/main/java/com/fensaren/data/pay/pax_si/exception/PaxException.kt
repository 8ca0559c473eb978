package com.fensaren.data.pay.pax_si.exception

import com.fensaren.project_common.net.CommonException

/**
 * A failure reported by the PAX terminal (POSLink): the terminal's result code and message.
 */
open class PaxException(open val code: String?, override val msg: String?) : CommonException(msg)
