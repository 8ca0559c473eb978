package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The payment failed; msg is the server's reason.
 */
class PaymentFailedException(override val msg: String? = null) : CommonException(msg)
