package com.fensaren.data.shop.model

/**
 * The price type (cash_price / card_price) that one pay channel takes.
 */
data class DualPriceTypeModel(
    var id: String? = null,
    var name: String? = null,
    var price_type: String? = null,
)
