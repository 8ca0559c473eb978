package com.fensaren.data.checkout.fee.model

/**
 * An extra fee of a bill for the fee v1 calculator: name, element and the amount already paid,
 * without tax.
 */
data class ExtraFeeListItemModel(
    val name: String = "",
    val element: Element = Element(),
    val amount: Long = 0L,
) {
    val paid_amount: Long
        get() = amount
}
