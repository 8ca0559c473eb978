package com.fensaren.data.shop.model

/**
 * A preset discount the cashier can pick: a ratio or an amount (taken_type) and its value.
 */
data class DiscountOptionModel(
    var name: String? = null,
    var taken_type: String? = null,
    var value: String? = null,
)
