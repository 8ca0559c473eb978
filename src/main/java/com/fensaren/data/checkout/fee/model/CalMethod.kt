package com.fensaren.data.checkout.fee.model

/**
 * How an additional cost (service fee, extra fee) is taken: taken_type ("fixed_amount" or a
 * rate), its value, the rounding unit and whether it is taxable.
 */
data class CalMethod(
    val taken_type: String = "",
    val value: String = "",
    val round_unit: String = "",
    val is_taxable: Boolean = false,
)
