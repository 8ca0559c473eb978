package com.fensaren.data.change_schedule.model

/**
 * Where the shop is, for clocking in within a distance of it; no screen reads its content.
 */
class AttendanceCoordinateModel
