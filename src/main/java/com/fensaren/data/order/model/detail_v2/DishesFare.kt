/*
 * Carries the price and tax figures for an order's dishes; the property names already match the
 * JSON keys, so no SerializedName is used.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Amounts are Long and default to zero, while the tax fields are nullable and stay null when
 * absent.
 */
data class DishesFare(
    var currency: String = "",
    var discount_total: Long = 0,
    var item_sale_price: Long = 0,
    var origin_sale_price: Long = 0,
    var sale_price: Long = 0,
    var sub_total: Long = 0,
    var weight_sale_price: Long = 0,
    val item_price_tax: Long? = null,
    val tax: TaxModel? = null,
    val is_inclusive_tax: Boolean? = null,
    val is_tax_free: Boolean? = null,
    val item_price_pre_tax_hp: String? = null,
    val dual_price_list: List<DishesFareDualPriceModel>? = null,
    val taxes: List<TaxesModel>? = null,
)
