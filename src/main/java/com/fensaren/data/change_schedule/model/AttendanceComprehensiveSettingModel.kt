/*
 * Gson-mapped bundle of a shop's attendance, break, payroll and wage settings.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON simply reads as null.
 */
data class AttendanceComprehensiveSettingModel(
    @SerializedName("attendance_setting") val attendanceSetting: AttendanceSettingDetail?,
    @SerializedName("break_setting") val breakSetting: BreakSettingModel?,
    @SerializedName("payroll_setting") val payrollSetting: PayrollSettingModel?,
    @SerializedName("wages") val wages: List<RoleWageItem>?,
    @SerializedName("shop_id") val shopId: String?
)
