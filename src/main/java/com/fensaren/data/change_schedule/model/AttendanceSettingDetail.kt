/*
 * Gson-mapped per-shop attendance settings, covering enabling, photo requirement, punch location
 * and distance, timing and attendance groups.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Only shopId, enable and updateAt are declared non-null, so other keys may be absent and read as
 * null.
 */
data class AttendanceSettingDetail(
    @SerializedName("shop_id") val shopId: String,
    @SerializedName("enable") val enable: Boolean,
    @SerializedName("is_need_upload_photo") val isNeedUploadPhoto: Boolean?,
    @SerializedName("location") val location: AttendanceLocationModel?,
    @SerializedName("punch_distance") val punchDistance: Int?,
    @SerializedName("time_setting") val timeSetting: AttendanceTimeSettingModel?,
    @SerializedName("attendance_groups") val attendanceGroups: List<AttendanceGroupModel>?,
    @SerializedName("update_at") val updateAt: Long
)
