package com.fensaren.data.checkout.fee.model

/**
 * A calculated service fee (or gratuity): the amount without tax, its tax and the sum.
 */
data class ServiceFeeRes(
    var without_tax: Long = 0L,
    var tax: Long = 0L,
    var total: Long = without_tax + tax,
)
