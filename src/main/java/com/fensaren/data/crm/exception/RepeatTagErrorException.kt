package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * A tag with this name already exists.
 */
class RepeatTagErrorException(override val msg: String? = null) : CommonException(msg)
