package com.fensaren.data.checkout.fee.model

import java.math.BigDecimal

/**
 * One tax of a bill: its name and rate (a percentage, 10.0 for 10 %) and the calculated amount in
 * minor units (taxAmount; cardTaxAmount for the card price) with its unrounded value. Two models
 * are equal when name and rate are, so a list or map holds one entry per tax.
 */
data class CalcTaxModel(
    val taxName: String = "",
    val taxRate: Double = 0.0,
) {
    var taxAmount: Long = 0L
    var cardTaxAmount: Long = 0L
    var taxAmountBigDecimal: BigDecimal = BigDecimal.ZERO

    constructor(
        taxName: String,
        taxRate: Double,
        taxAmount: Long = 0L,
        taxAmountBigDecimal: BigDecimal,
    ) : this(taxName, taxRate) {
        this.taxAmount = taxAmount
        this.taxAmountBigDecimal = taxAmountBigDecimal
    }

    constructor(
        name: String,
        rate: Double,
        amountBigDecimal: BigDecimal = BigDecimal.ZERO,
    ) : this(taxName = name, taxRate = rate) {
        this.taxAmountBigDecimal = amountBigDecimal
    }

    constructor(tax_name: String, tax_rate: Double, tax_discount: Long) : this(
        taxName = tax_name,
        taxRate = tax_rate
    ) {
        this.taxAmount = tax_discount
    }
}

/** The tax's name with its rate, e.g. "VAT 10%"; the name alone when the rate is 0. */
fun CalcTaxModel.getNameV2(): String {
    if (taxRate == 0.0) return taxName
    val rate = BigDecimal(taxRate.toString()).stripTrailingZeros().toPlainString()
    return if (taxName.isEmpty()) "$rate%" else "$taxName $rate%"
}
