package com.fensaren.data.change_schedule.model

/**
 * One PAX card checkout of a shift: the order's table or meal number, the card's last four digits
 * and the amounts.
 */
data class PaxCheckoutInfoModel(
    var table_num: String? = null,
    var meal_number: String? = null,
    var last4: String? = null,
    var amount: Long = 0L,
    var tips_amount: Long = 0L,
    var total: Long = 0L,
)
