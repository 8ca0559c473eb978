package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The staff member is already clocked in.
 */
class ChangeScheduleClockDuplicateException(override val msg: String? = null) : CommonException(msg)
