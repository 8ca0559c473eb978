package com.fensaren.data.change_schedule.model

/**
 * The cash of an end-of-day settlement: the starting cash and the actual cash at the end.
 */
data class EndOfDayCashSummaryModel(
    val start_cash: Long? = null,
    val actual_end_cash: Long? = null,
)
