package com.fensaren.data.change_schedule.model

/**
 * The tips part of an end-of-day or shift report, formatted for printing: cash and card tips, or
 * the tips as one amount when they are not split, the gratuity, and the total of them.
 */
data class GalneZaTipsSummaryModel(
    val cash_tips: String? = null,
    val credit_card_tips: String? = null,
    val tips: String? = null,
    val gratuity: String? = null,
    val total: String? = null,
)
