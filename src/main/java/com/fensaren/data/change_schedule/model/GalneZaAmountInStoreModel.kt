/*
 * Pairs a required Long amount and channel with an optional payment form and sub-channel.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaAmountInStoreModel(
    val amount: Long,
    val channel: String,
    val payment_form: String?,
    val sub_channel: String?
)
