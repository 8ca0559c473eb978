package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The staff member has no role to clock in with.
 */
class ChangeScheduleClockNoRoleException(override val msg: String? = null) : CommonException(msg)
