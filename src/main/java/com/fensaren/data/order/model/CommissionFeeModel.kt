package com.fensaren.data.order.model

/**
 * A commission fee charged on a payment: its amount and name.
 */
data class CommissionFeeModel(
    val amount: Long = 0L,
    val name: String = "",
)
