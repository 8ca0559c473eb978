package com.fensaren.data.change_schedule.exception

import com.fensaren.project_common.net.CommonException

/**
 * The shift feature is turned off for the shop.
 */
class ChangeScheduleShiftFeatureIsCloseException(override val msg: String? = null) : CommonException(msg)
