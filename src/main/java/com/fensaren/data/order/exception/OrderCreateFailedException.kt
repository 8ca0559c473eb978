package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The order could not be created.
 */
class OrderCreateFailedException(override val msg: String? = null) : CommonException(msg)
