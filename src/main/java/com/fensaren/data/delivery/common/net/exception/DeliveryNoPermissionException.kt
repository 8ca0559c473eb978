package com.fensaren.data.delivery.common.net.exception

import com.fensaren.project_common.net.CommonException

/**
 * The user has no permission for delivery.
 */
class DeliveryNoPermissionException(override val msg: String? = null) : CommonException(msg)
