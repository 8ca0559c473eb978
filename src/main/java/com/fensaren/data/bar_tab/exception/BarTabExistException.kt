package com.fensaren.data.bar_tab.exception

import com.fensaren.project_common.net.CommonException

/**
 * A bar tab already exists for this customer.
 */
class BarTabExistException(override val msg: String? = null) : CommonException(msg)
