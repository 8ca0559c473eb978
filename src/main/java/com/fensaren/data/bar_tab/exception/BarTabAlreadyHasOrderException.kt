package com.fensaren.data.bar_tab.exception

import com.fensaren.project_common.net.CommonException

/**
 * The bar tab already has an order.
 */
class BarTabAlreadyHasOrderException(override val msg: String? = null) : CommonException(msg)
