package com.fensaren.data.checkout.model

/**
 * The special discount of one dish as a bill or order detail line shows it: its name and the
 * amount it takes off.
 */
data class SpecialDiscount(
    val name: String,
    val amount: Long,
)
