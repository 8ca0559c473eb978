package com.fensaren.data.change_schedule.model

/**
 * One tip of a shift: the order and checkout it came with, the amount and ratio, and how it was
 * paid.
 */
data class ShiftTipsModel(
    var order_id: String? = null,
    var table_number: String? = null,
    var meal_number: String? = null,
    var checkout_at: Long? = null,
    var checkout_amount: Long? = null,
    var tips_amount: Long? = null,
    var tips_ratio: String? = null,
    var payment_method: String? = null,
)
