package com.fensaren.data.checkout.model

/**
 * A special discount put on one dish: its name, type ("special_discount_amount" or a rate), the
 * value entered and the amount it takes off before and after rounding.
 */
data class SpecialDiscountModel(
    var name: String = "",
    var type: String = "",
    var value: String = "",
    var amount: Long = 0L,
    var coupon_amount: Long = 0L,
    var auto_discount_amount: Long = 0L,
    var amount_before_round: Long = 0L,
    var is_tax_include: Boolean = false,
)
