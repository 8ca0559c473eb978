package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * A shift is already open.
 */
class ChangeScheduleHadCurrentShiftException(override val msg: String? = null) : CommonException(msg)
