/*
 * Pairs an amount with a count, either of which may be null.
 */
package com.fensaren.data.pay.pax_si.model

data class PaymentSummary(
    val amount: Int?,
    val count: Int?,
)
