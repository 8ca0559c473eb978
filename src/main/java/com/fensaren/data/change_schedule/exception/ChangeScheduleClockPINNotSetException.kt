package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The staff member has no clock-in PIN.
 */
class ChangeScheduleClockPINNotSetException(override val msg: String? = null) : CommonException(msg)
