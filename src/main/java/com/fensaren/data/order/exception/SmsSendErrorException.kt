package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The SMS receipt could not be sent.
 */
class SmsSendErrorException(override val msg: String? = null) : CommonException(msg)
