/*
 * A staff member in the attendance list: who, and for how long they have been clocked in.
 */
package com.fensaren.data.change_schedule.model

data class AttendanceStaffModel(
    var user_id: String? = null,
    var nickname: String? = null,
    var account: String? = null,
    // Seconds clocked in so far; null when not clocked in.
    var punch_duration_secs: Long? = null,
)

/**
 * The staff member is clocked in now.
 */
fun AttendanceStaffModel.isClockIn(): Boolean = punch_duration_secs != null
