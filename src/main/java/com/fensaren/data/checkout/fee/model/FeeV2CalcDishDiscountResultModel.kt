package com.fensaren.data.checkout.fee.model

/**
 * A fee v2 dish (special) discount: the unrounded amount and the amount in minor units.
 */
data class FeeV2CalcDishDiscountResultModel(
    val amountBeforeRound: Double = 0.0,
    val amountAfterRound: Long = 0L,
)
