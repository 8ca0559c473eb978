/*
 * Gson-mapped attendance group: one operation account plus an optional list of attendance account
 * strings.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class AttendanceGroupModel(
    @SerializedName("operation_account") val operationAccount: String,
    @SerializedName("attendance_accounts") val attendanceAccounts: List<String>?
)
