package com.fensaren.data.change_schedule.model

/**
 * The tips part of an end-of-day or shift report, formatted for printing: cash and card tips.
 */
data class GalneZaTipsSummaryModel(
    val cash_tips: String? = null,
    val credit_card_tips: String? = null,
)
