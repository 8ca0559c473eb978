/*
 * Holds one table row's channel, type, quantity and amount, each as optional text.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaTableDetailModel(
    val channel: String? = null,
    val type: String? = null,
    val quantity: String? = null,
    val amount: String? = null,
)
