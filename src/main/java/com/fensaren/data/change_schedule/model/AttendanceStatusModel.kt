/*
 * A staff member's attendance: who, whether they are at work ([attendance_status], e.g. "at_work"
 * or "off_work") and may clock in or out now, when they clocked in and how long they have worked,
 * the server's time, and the roles they may clock in as.
 */
package com.fensaren.data.change_schedule.model

data class AttendanceStatusModel(
    var user_id: String? = null,
    var name: String? = null,
    var nickname: String? = null,
    var account: String? = null,
    var attendance_status: String? = null,
    var allow_punch_in: Boolean = false,
    var allow_punch_out: Boolean? = null,
    var punch_in_time: Long? = null,
    /** Seconds worked in the current attendance, as the server counted them. */
    var punch_duration_secs: Long? = null,
    /** The server's time when it answered, in milliseconds. */
    var current_time: Long? = null,
    var external: AttendanceStatusExternalModel? = null,
)

/**
 * The staff member as the attendance clock sends them back ([user_id], [user_name]), the roles
 * they may choose when clocking in and the role chosen last.
 */
data class AttendanceStatusExternalModel(
    var user_id: String? = null,
    var user_name: String? = null,
    var selective_roles: List<AttendanceStatusRoleModel>? = null,
    var selected_role: AttendanceStatusRoleModel? = null,
)

/** Whether the staff member is on a break, beside "at_work" and "off_work". */
fun AttendanceStatusModel.isOnBreak(): Boolean = attendance_status == "on_break"

/** The staff member is clocked in (at work or on a break). */
fun AttendanceStatusModel.hasActiveAttendance(): Boolean =
    attendance_status == "at_work" || attendance_status == "on_break"
