package com.fensaren.module_home.change_schedule.ui.view

/**
 * One operator's credit card tips of a shift, as the end-of-shift tips prompt lists them: the
 * operator's name ("-" when blank) and the amount in minor units.
 */
data class OperatorTipItem(
    val name: String,
    val amount: Long,
)
