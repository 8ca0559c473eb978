package com.fensaren.data.change_schedule.model

/**
 * Regular settlement (end of day) of the shop: whether it is on and the longest period between
 * settlements.
 */
data class GalneZaSettingModel(
    val is_open: Boolean? = null,
    val maximum_settlement_period: Int? = null,
)
