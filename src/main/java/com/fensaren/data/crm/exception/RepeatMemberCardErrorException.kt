package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The member card is already used by another customer.
 */
class RepeatMemberCardErrorException(override val msg: String? = null) : CommonException(msg)
