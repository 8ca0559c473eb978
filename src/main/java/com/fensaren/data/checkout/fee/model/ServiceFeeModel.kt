package com.fensaren.data.checkout.fee.model

/**
 * The service fee of a bill for the fee v1 calculator: its element (null when the bill has none)
 * and the amount already paid, without tax.
 */
data class ServiceFeeModel(
    val element: Element? = null,
    val amount: Long = 0L,
) {
    val paid_amount: Long
        get() = amount
}
