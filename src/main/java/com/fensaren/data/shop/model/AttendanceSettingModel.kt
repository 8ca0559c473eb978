package com.fensaren.data.shop.model

/**
 * Whether staff clock in and out in the shop ("on" / "off", or enable), and the attendance
 * version ("v1" counts as enabled).
 */
data class AttendanceSettingModel(
    val status: String? = null,
    val enable: Boolean? = null,
    val attendance_version: String? = null,
)
