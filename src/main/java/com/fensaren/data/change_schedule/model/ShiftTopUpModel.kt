/*
 * One wallet top-up taken in a shift: the customer, amount, when and how it was paid.
 */
package com.fensaren.data.change_schedule.model

data class ShiftTopUpModel(
    var id: String? = null,
    var customer_name: String? = null,
    var customer_phone: String? = null,
    var amount: Long? = null,
    var pay_at: Long? = null,
    var payment_info: ShiftTopUpPaymentInfo? = null,
)

/**
 * How a top-up was paid: the method, else the platform.
 */
data class ShiftTopUpPaymentInfo(
    var method: String? = null,
    var platform: String? = null,
)
