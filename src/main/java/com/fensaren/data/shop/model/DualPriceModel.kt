package com.fensaren.data.shop.model

/**
 * Dual pricing: a cash price and a card price, and which pay channels take which.
 */
data class DualPriceModel(
    var enable: Boolean? = null,
    var base_price_type: String? = null,
    var card_price_surcharging: String? = null,
    var cash_price_discount: String? = null,
    var apply_to: List<String>? = null,
    var pay_channel_list: List<DualPriceTypeModel>? = null,
)
