/*
 * One SKU (specification) of a dish: its price, dual prices, spec and stock.
 */
package com.fensaren.export_db.entity

data class SkuModel(
    var id: String? = null,
    var sale_price: Long = 0L,
    var dual_price_list: List<SkuDualPriceModel>? = null,
    var spec: SkuSpec = SkuSpec(),
    var stock_status: String? = null,
)

/**
 * The price of a SKU for one price type (cash_price / card_price).
 */
data class SkuDualPriceModel(
    var type: String? = null,
    var sale_price: Long = 0L,
)
