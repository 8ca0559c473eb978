package com.fensaren.data.change_schedule.model

/**
 * The tips on a transaction: their [amount], the [payment_method] they were paid with and whether
 * they are settled.
 */
data class UnEnterTipsItemTipsModel(
    var amount: Long? = null,
    var payment_method: String? = null,
    var is_settled: Boolean? = null,
)
