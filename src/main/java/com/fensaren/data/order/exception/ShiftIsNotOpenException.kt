package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The shift is not open (server code 28008).
 */
class ShiftIsNotOpenException(override val msg: String? = null) : CommonException(msg)
