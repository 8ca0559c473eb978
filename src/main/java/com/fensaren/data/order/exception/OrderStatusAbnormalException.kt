package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The order's status does not allow the operation (server code 12009).
 */
class OrderStatusAbnormalException(override val msg: String? = null) : CommonException(msg)
