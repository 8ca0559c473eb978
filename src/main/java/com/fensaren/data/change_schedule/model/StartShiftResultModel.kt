package com.fensaren.data.change_schedule.model

/**
 * The answer of shift/start; no caller reads its content.
 */
class StartShiftResultModel
