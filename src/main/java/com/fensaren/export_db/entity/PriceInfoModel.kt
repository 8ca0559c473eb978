package com.fensaren.export_db.entity

/**
 * One price of a price list.
 */
data class PriceInfoModel(
    var sale_price: Long = 0L,
)
