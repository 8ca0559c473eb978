package com.fensaren.data.shop.model

/**
 * The service fee for the listed order types, and whether it is taxed.
 */
data class PaymentServiceFeeModel(
    var is_taxable: Boolean? = null,
    var order_types: List<String>? = null,
    var taken_type: String? = null,
    var value: String? = null,
)
