package com.fensaren.data.checkout.fee.model

/**
 * The order discount for the fee v1 calculator: the part taken off the tax and the part taken
 * off the price without tax.
 */
data class OrderDiscountModel(
    val taxDiscount: Long = 0L,
    val discount: Long = 0L,
) {
    val tax_discount: Long
        get() = taxDiscount

    val without_tax_discount: Long
        get() = discount
}
