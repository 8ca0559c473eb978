package com.fensaren.data.change_schedule.model

/**
 * A role a staff member can clock in as.
 */
data class AttendanceStatusRoleModel(
    var id: String? = null,
    var name: String? = null,
)
