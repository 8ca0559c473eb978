package com.fensaren.data.order.model.detail_v2

/**
 * A dish's price for one price type ("cash_price" / "card_price").
 */
data class DishesFareDualPriceModel(
    var type: String = "",
    var item_sale_price: Long = 0L,
)
