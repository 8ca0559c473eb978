/*
 * Holds staff, role, start, end and duration as nullable strings that default to null.
 */
package com.fensaren.data.change_schedule.model

data class ShiftPrintInfoModel(
    val staff: String? = null,
    val role: String? = null,
    val start_time: String? = null,
    val end_time: String? = null,
    val duration: String? = null
)
