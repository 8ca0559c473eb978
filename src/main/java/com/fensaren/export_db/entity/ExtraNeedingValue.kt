/*
 * One value of an extra group: its price (or price per size, or per SKU of a multi-price extra),
 * dual prices, stock and whether it is chosen by default.
 */
package com.fensaren.export_db.entity

data class ExtraNeedingValue(
    var id: String = "",
    var name: String? = null,
    var sale_price: Long? = null,
    var is_default: Boolean? = null,
    var stock_status: String? = null,
    var size_prices: List<SizePriceModel>? = null,
    var dual_price_list: List<DualPriceInfoModel>? = null,
    var sale_price_list: List<Long>? = null,
)

/**
 * The price of an extra value for one pizza size.
 */
data class SizePriceModel(
    var size_id: String? = null,
    var sale_price: Long? = null,
    var dual_price_list: List<SkuDualPriceModel>? = null,
)
