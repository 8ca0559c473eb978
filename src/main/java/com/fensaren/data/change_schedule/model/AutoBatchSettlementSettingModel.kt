package com.fensaren.data.change_schedule.model

import java.util.Date

/**
 * Automatic batch settlement of the payment terminal: whether it is on, at what time of day
 * ("HH:mm"), when the setting was last saved, and when a settlement last ran (or its failure
 * was dealt with). The main screen sets enable/time and lastAutoSettlementTime in place.
 */
data class AutoBatchSettlementSettingModel(
    var enable: Boolean = false,
    var time: String = "",
    val update_at: Long = 0L,
) {
    var lastAutoSettlementTime: Date? = null
}

/** The times of day ("HH:mm", on the hour) that the auto batch settlement setting offers. */
val auto_time_list: List<String> = (0 until 24).map { hour -> String.format(java.util.Locale.US, "%02d:00", hour) }
