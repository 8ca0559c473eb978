package com.fensaren.data.shop.model

/**
 * Whether staff clock in and out in the shop ("on" / "off").
 */
data class AttendanceSettingModel(
    val status: String? = null,
)
