package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * Tips have not been entered for every transaction of the shift.
 */
class ChangeScheduleTipsNotEntryException(override val msg: String? = null) : CommonException(msg)
