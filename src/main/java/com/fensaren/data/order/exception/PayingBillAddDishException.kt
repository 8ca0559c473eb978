package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * Dishes cannot be added while the bill is being paid.
 */
class PayingBillAddDishException(override val msg: String? = null) : CommonException(msg)
