package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The email is already used by another customer.
 */
class RepeatEmailErrorException(override val msg: String? = null) : CommonException(msg)
