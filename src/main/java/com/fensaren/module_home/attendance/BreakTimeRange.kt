/*
 * Holds a start timestamp and an optional end timestamp, with value equality over both fields.
 */
package com.fensaren.module_home.attendance

internal class BreakTimeRange(
    val startTime: Long,
    val endTime: Long?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BreakTimeRange) return false

        if (startTime != other.startTime) return false
        // A null end equals only another null end.
        if (endTime != other.endTime) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines start and end with the usual 31 multiplier, and a null end contributes
        // 0, so equal ranges always hash alike.
        var result = startTime.hashCode()
        result = 31 * result + (endTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AttendanceBreakActivityUi(startTime=$startTime, endTime=$endTime)"
    }
}
