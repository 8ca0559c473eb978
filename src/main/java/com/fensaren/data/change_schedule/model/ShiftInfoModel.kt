package com.fensaren.data.change_schedule.model

/**
 * The answer of the on-going shift query; no caller reads its content.
 */
class ShiftInfoModel
