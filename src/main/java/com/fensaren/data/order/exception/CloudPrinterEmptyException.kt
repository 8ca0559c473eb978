package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * No cloud printer is set up.
 */
class CloudPrinterEmptyException(override val msg: String? = null) : CommonException(msg)
