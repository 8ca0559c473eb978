package com.fensaren.data.order.model.detail_v2

/**
 * The special discount given on one dish line: its name and amount.
 */
data class DishSpecialDiscount(
    var name: String? = null,
    var amount: Long = 0L,
    var total_amount: Long? = null,
    var discount: String? = null,
)
