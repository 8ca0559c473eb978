package com.fensaren.data.shop.model

/**
 * The order type last chosen for a manual order, remembered for the next one.
 */
data class ChooseOrderTypeCacheModel(
    val isRemember: Boolean = true,
    val orderType: String = "take-away",
    var platform: String = "take-away",
)
