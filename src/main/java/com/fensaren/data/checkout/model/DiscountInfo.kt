package com.fensaren.data.checkout.model

/**
 * The order discount of a checkout, with tax (discount_total) and without (discount_amount).
 */
data class DiscountInfo(
    var discount_total: Long = 0L,
    var discount_amount: Long = 0L,
)
