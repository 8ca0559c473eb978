/*
 * A staff member's attendance: who, whether they may clock in or out now, when they clocked in,
 * and the roles they may clock in as.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class AttendanceStatusModel(
    @SerializedName("user_id")
    var userId: String? = null,
    var name: String? = null,
    var nickname: String? = null,
    var account: String? = null,
    var allow_punch_in: Boolean = false,
    var allow_punch_out: Boolean? = null,
    var punch_in_time: Long? = null,
    var external: AttendanceStatusExternalModel? = null,
)

/**
 * The roles a staff member may choose when clocking in.
 */
data class AttendanceStatusExternalModel(
    var selective_roles: List<AttendanceStatusRoleModel>? = null,
)
