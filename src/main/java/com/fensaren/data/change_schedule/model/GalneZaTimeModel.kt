package com.fensaren.data.change_schedule.model

/**
 * When the period an end-of-day settlement covers starts and ends.
 */
data class GalneZaTimeModel(
    val start_time: Long? = null,
    val end_time: Long? = null,
)
