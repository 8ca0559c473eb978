package com.fensaren.data.table.exception

import com.fensaren.project_common.net.CommonException

/**
 * The table code limit has been reached.
 */
class GeneratedCodeLimitException(override val msg: String? = null) : CommonException(msg)
