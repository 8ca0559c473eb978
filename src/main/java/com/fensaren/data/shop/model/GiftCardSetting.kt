package com.fensaren.data.shop.model

/**
 * Whether the company sells gift cards.
 */
data class GiftCardSetting(
    val is_open: Boolean? = null,
)
