package com.fensaren.data.checkout.fee.model

/**
 * A calculated extra fee: the amount without tax, its tax, the sum and the fee's name.
 */
data class ExtraFeeModel(
    var without_tax: Long = 0L,
    var tax: Long = 0L,
    var total: Long = without_tax + tax,
    var name: String = "",
)
