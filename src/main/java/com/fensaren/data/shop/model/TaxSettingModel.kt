package com.fensaren.data.shop.model

/**
 * The shop's tax setting: whether dish prices include tax, whether tax is charged after
 * discounts, and the taxes.
 */
data class TaxSettingModel(
    var is_dishes_inclusive_tax: Boolean? = null,
    var is_tax_discounted: Boolean? = null,
    var taxes: List<PaymentTaxModel>? = null,
)
