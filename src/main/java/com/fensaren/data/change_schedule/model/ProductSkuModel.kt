package com.fensaren.data.change_schedule.model

/**
 * One dish (SKU) sold or refunded in a shift: the dish and spec names, quantity and amount.
 */
data class ProductSkuModel(
    var spu_name: String? = null,
    var spec_name: String? = null,
    var name: String? = null,
    var quantity: Int = 0,
    var amount: Long? = null,
    var sales_quantity: Int? = null,
    var sales_amount: Long? = null,
)
