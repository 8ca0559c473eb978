package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The refund information could not be sent back.
 */
class RefundBackInfoException(override val msg: String? = null) : CommonException(msg)
