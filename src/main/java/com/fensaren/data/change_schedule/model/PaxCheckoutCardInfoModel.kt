package com.fensaren.data.change_schedule.model

/**
 * What a shift took through one card brand on the PAX terminal.
 */
data class PaxCheckoutCardInfoModel(
    var name: String? = null,
    var amount: Long = 0L,
)
