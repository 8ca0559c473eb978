package com.fensaren.data.change_schedule.model

/**
 * The answer of shift/ongoing/to_enter_tips; no caller reads its content.
 */
class CurrentShiftInfoModel
