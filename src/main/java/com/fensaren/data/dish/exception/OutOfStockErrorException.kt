package com.fensaren.data.dish.exception

import com.fensaren.project_common.net.CommonException

/**
 * The dish is out of stock.
 */
class OutOfStockErrorException(override val msg: String? = null) : CommonException(msg)
