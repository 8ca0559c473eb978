package com.fensaren.data.order.model.detail_v2

/**
 * A dish's price for one price type ("cash_price" / "card_price"): sale price, its tax and
 * the unrounded pre-tax price (fee V2).
 */
data class DishesFareDualPriceModel(
    var type: String = "",
    var item_sale_price: Long = 0L,
    var item_price_tax: Long? = null,
    var item_price_pre_tax_hp: String? = null,
)
