/*
 * Carries a shift's cash drawer figures, from starting cash through over or short amount, each an
 * optional String defaulting to null.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaCashDrawerSummaryModel(
    val starting_cash: String? = null,
    val cash_transactions: String? = null,
    val cash_refunds: String? = null,
    val pay_in: String? = null,
    val pay_out: String? = null,
    val expected_cash: String? = null,
    val actual_ending_cash: String? = null,
    val over_or_short_amount: String? = null,
)
