package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * SMS sending is not enabled for the shop.
 */
class SmsSendEnableException(override val msg: String? = null) : CommonException(msg)
