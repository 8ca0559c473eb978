/*
 * Holds a shift settlement's special-case figures, such as cancellations, refunds, discounts,
 * charges and exemptions, all as optional text.
 */
package com.fensaren.data.change_schedule.model

/**
 * Each field defaults to null, so a record with only some figures is valid.
 */
data class GalneZaSpecialCaseSummaryModel(
    val cancel_order: String? = null,
    val cancel_products: String? = null,
    val refunds: String? = null,
    val non_revenue_adjustments: String? = null,
    val discounts: String? = null,
    val non_revenue_discounts: String? = null,
    val temporary_charge: String? = null,
    val non_revenue_temporary_charge: String? = null,
    val exempt_fee: String? = null,
    val exempt_tax: String? = null,
)
