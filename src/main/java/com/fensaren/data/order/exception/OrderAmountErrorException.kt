package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The order amount does not match the server's.
 */
class OrderAmountErrorException(override val msg: String? = null) : CommonException(msg)
