package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The staff member's clock-in is not closed.
 */
class ChangeScheduleClockNotCloseException(override val msg: String? = null) : CommonException(msg)
