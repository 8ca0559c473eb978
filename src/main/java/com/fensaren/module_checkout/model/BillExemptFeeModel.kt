package com.fensaren.module_checkout.model

/** A tax exempted on a bill: its name and the amount taken off at the cash and the card price. */
data class BillExemptFeeModel(
    val name: String? = null,
    val amount: Long? = null,
    val cardAmount: Long? = null,
)
