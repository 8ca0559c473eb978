package com.fensaren.data.shop.model

/**
 * How totals are rounded: the mode, the rule (up / down / half) and the unit rounded to.
 */
data class RoundingSetting(
    var mode: String? = null,
    var rule: String? = null,
    var unit: String? = null,
)
