package com.fensaren.data.change_schedule.model

/**
 * The PAX card checkouts of a shift: sub total, tips and total.
 */
data class PaxCheckoutSummaryModel(
    var sub_total: Long = 0L,
    var tips_total: Long = 0L,
    var total: Long = 0L,
)
