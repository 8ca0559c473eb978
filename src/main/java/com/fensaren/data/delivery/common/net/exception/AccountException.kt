package com.fensaren.data.delivery.common.net.exception

import com.fensaren.project_common.net.CommonException

/**
 * The delivery platform account is not usable.
 */
class AccountException(override val msg: String? = null) : CommonException(msg)
