package com.fensaren.data.bar_tab.exception

import com.fensaren.project_common.net.CommonException

/**
 * The bar tab is not open.
 */
class BarTabUnOpenException(override val msg: String? = null) : CommonException(msg)
