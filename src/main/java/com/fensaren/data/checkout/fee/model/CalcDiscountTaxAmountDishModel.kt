package com.fensaren.data.checkout.fee.model

/**
 * A dish's share of a bill as the order-discount calculation reads it: the price before tax, the
 * tax, its special discount and the share fraction.
 */
data class CalcDiscountTaxAmountDishModel(
    val beforeTax: Long = 0L,
    val priceTax: Long = 0L,
    val special_discount: CalcSpecialAmountModel? = null,
    val share_quantity_numerator: Int = 1,
    val share_quantity_denominator: Int = 1,
)
