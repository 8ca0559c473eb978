package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * An ongoing order paid by several methods cannot be cancelled.
 */
class OngoingMixPaidOrderNotSupportCancelException(override val msg: String? = null) : CommonException(msg)
