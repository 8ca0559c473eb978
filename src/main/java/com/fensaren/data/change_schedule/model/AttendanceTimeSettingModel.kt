package com.fensaren.data.change_schedule.model

/**
 * The shop's working-time setting for attendance; no screen reads its content.
 */
class AttendanceTimeSettingModel
