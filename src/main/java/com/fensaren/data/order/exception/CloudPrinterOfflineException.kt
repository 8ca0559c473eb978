package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The cloud printer is offline.
 */
class CloudPrinterOfflineException(override val msg: String? = null) : CommonException(msg)
