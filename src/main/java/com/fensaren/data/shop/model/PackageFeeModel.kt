package com.fensaren.data.shop.model

/**
 * The packaging fee for the listed order types.
 */
data class PackageFeeModel(
    var order_types: List<String>? = null,
    var taken_type: String? = null,
    var value: String? = null,
)
