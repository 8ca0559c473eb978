package com.fensaren.data.shop.model

/**
 * Whether the company sells gift cards, and the amounts a card is sold or reloaded for.
 */
data class GiftCardSetting(
    val is_open: Boolean? = null,
    val denomination_setting: GiftCardDenominationSetting? = null,
)

/** The fixed amounts offered (in cents), and whether a custom amount may be typed too. */
data class GiftCardDenominationSetting(
    val denomination_list: List<Long>? = null,
    val custom_denomination: GiftCardCustomDenomination? = null,
)

data class GiftCardCustomDenomination(
    val is_open: Boolean? = null,
)
