package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The shift is not closed.
 */
class ChangeScheduleShiftNotCloseException(override val msg: String? = null) : CommonException(msg)
