/*
 * Holds gift card quantity and amount pairs for sales, reloads, redemptions and refunds as
 * strings, each defaulting to null when omitted.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaGiftCardSummaryModel(
    val sales_quantity: String? = null,
    val sales_amount: String? = null,
    val reload_quantity: String? = null,
    val reload_amount: String? = null,

    val redemptions_quantity: String? = null,
    val redemptions_amount: String? = null,
    val refunds_quantity: String? = null,
    val refunds_amount: String? = null,
)
