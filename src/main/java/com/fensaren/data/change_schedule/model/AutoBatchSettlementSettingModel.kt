package com.fensaren.data.change_schedule.model

/**
 * Automatic batch settlement of the payment terminal: whether it is on, at what time of day
 * ("HH:mm"), and when the setting was last saved.
 */
data class AutoBatchSettlementSettingModel(
    val enable: Boolean = false,
    val time: String = "",
    val update_at: Long = 0L,
)
