package com.fensaren.data.shop.model

/**
 * Whether calling the waiter (FenveTix) is on in the shop ("on" / "off").
 */
data class FenveTixSettingModel(
    val status: String? = null,
)
