package com.fensaren.data.checkout.fee.model

/**
 * A calculated special (dish) discount: the part off the price without tax, the part off the tax
 * and the discount actually given.
 */
data class CalcSpecialAmountModel(
    val without_tax_discount: Long = 0L,
    val tax_discount: Long = 0L,
    val actual: Long = 0L,
) {
    val discount: Long
        get() = without_tax_discount

    val taxDicount: Long
        get() = tax_discount

    val total: Long
        get() = actual
}
