package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The payment method is not supported (server code 21010).
 */
class NotSupportPaymentMethodException(override val msg: String? = null) : CommonException(msg)
