package com.fensaren.data.shop.model

/**
 * One tax and its rate (a decimal string).
 */
data class PaymentTaxModel(
    var name: String? = null,
    var rate: String? = null,
)
