package com.fensaren.data.checkout.fee.model

/**
 * The tax of an additional cost; rate is a percentage string such as "10".
 */
data class Tax(
    val rate: String? = null,
)
