package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The phone number is already used by another customer.
 */
class RepeatPhoneErrorException(override val msg: String? = null) : CommonException(msg)
