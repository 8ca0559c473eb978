package com.fensaren.data.order.model.detail_v2

/**
 * The price for one price type (cash_price / card_price).
 */
data class DualPriceFareModel(
    var type: String = "",
    var sale_price: Long = 0L,
)
