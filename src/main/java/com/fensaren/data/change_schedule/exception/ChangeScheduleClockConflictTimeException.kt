package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The clock time conflicts with another record.
 */
class ChangeScheduleClockConflictTimeException(override val msg: String? = null) : CommonException(msg)
