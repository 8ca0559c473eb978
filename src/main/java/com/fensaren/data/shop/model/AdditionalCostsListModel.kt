package com.fensaren.data.shop.model

/**
 * An additional cost added to orders of the listed order types: a ratio of the order amount
 * (taken_type order_amount_ratio) or a fixed value.
 */
data class AdditionalCostsListModel(
    var name: String? = null,
    var order_types: MutableList<String>? = null,
    var taken_type: String? = null,
    var value: String? = null,
)
