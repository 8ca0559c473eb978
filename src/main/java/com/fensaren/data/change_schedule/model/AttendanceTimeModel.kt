package com.fensaren.data.change_schedule.model

/**
 * The attendance server's clock: [current_time] is the server's current time, which the
 * attendance page ticks on from.
 */
data class AttendanceTimeModel(
    var current_time: Long? = null,
)
