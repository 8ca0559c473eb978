package com.fensaren.data.checkout.fee.model

/**
 * The shop currency as the fee calculators need it: the number of decimal places and the
 * character that separates the decimals in a typed amount.
 */
data class CurrencySetting(
    val decimalPlaces: Int = 2,
    val decimal_separator: Char = '.',
)
