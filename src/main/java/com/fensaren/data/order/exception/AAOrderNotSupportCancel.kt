package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * An order split evenly (AA) cannot be cancelled.
 */
class AAOrderNotSupportCancel(override val msg: String? = null) : CommonException(msg)
