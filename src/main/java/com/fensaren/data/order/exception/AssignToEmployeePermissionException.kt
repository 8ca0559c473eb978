package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The user may not assign the order to another employee.
 */
class AssignToEmployeePermissionException(override val msg: String? = null) : CommonException(msg)
