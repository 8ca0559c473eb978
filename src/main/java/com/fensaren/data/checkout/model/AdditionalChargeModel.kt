package com.fensaren.data.checkout.model

/**
 * A temporary charge added to a bill at checkout: its amount and its label.
 */
data class AdditionalChargeModel(
    var price: Long = 0L,
    var type: String = "",
)

/** The sum of the charges' amounts. */
fun List<AdditionalChargeModel>.totalAmount(): Long = sumOf { it.price }
